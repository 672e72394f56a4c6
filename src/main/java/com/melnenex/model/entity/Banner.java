/*
 * Holds one carousel banner as a plain serializable record, each field with a getter and setter
 * and no logic of its own.
 */
package com.melnenex.model.entity;

import java.io.Serializable;
import java.sql.Timestamp;

/**轮播图
 *
 */
public class Banner implements Serializable {
    /**
     * Every field uses a boxed type, so each is null until set and callers must check before
     * unboxing gotype or pos.
     */
    private Long bannerid;
    private String title;
    private String gotarget;
    private Integer gotype;
    private Integer pos;
    private String userkey;
    private String coverpage;
    /**
     * java.sql.Timestamp is Serializable, so the release date travels with the object when it is
     * serialized.
     */
    private Timestamp releasedate;
    /**
     * Keep this value unchanged so that Banner objects serialized earlier still deserialize;
     * changing it makes them fail with InvalidClassException.
     */
    private static final long serialVersionUID = -3783283525658194723L;

    public Long getBannerid() {
        return bannerid;
    }

    public void setBannerid(Long bannerid) {
        this.bannerid = bannerid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGotarget() {
        return gotarget;
    }

    public void setGotarget(String gotarget) {
        this.gotarget = gotarget;
    }

    public Integer getGotype() {
        return gotype;
    }

    public void setGotype(Integer gotype) {
        this.gotype = gotype;
    }

    public Integer getPos() {
        return pos;
    }

    public void setPos(Integer pos) {
        this.pos = pos;
    }

    public String getUserkey() {
        return userkey;
    }

    public void setUserkey(String userkey) {
        this.userkey = userkey;
    }

    public String getCoverpage() {
        return coverpage;
    }

    public void setCoverpage(String coverpage) {
        this.coverpage = coverpage;
    }

    public Timestamp getReleasedate() {
        return releasedate;
    }

    public void setReleasedate(Timestamp releasedate) {
        this.releasedate = releasedate;
    }
}
