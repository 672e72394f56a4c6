/*
 * Holds one group as a serializable record of ids, name, cover image, description, owner key and
 * release date, each with a plain getter and setter.
 */
package com.melnenex.model.entity;

import java.io.Serializable;
import java.sql.Timestamp;

public class Group implements Serializable {
    /**
     * 圈子
     */
    private Long groupid;
    /**
     * groupkey is a string kept alongside the numeric groupid. Both are stored as given, with no
     * link enforced between them.
     */
    private String groupkey;
    private String gname;
    private String coverpage;
    private String detail;
    private String userkey;
    private Timestamp releasedate;

    /**
     * Keep this value fixed so that Group objects serialized earlier still deserialize; changing
     * it makes them fail.
     */
    private static final long serialVersionUID = 7209965163512245623L;

    public Long getGroupid() {
        return groupid;
    }

    public void setGroupid(Long groupid) {
        this.groupid = groupid;
    }

    public String getGname() {
        return gname;
    }

    public void setGname(String gname) {
        this.gname = gname;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getCoverpage() {
        return coverpage;
    }

    public void setCoverpage(String coverpage) {
        this.coverpage = coverpage;
    }

    public String getUserkey() {
        return userkey;
    }

    public void setUserkey(String userkey) {
        this.userkey = userkey;
    }

    public String getGroupkey() {
        return groupkey;
    }

    public void setGroupkey(String groupkey) {
        this.groupkey = groupkey;
    }

    public Timestamp getReleasedate() {
        return releasedate;
    }

    public void setReleasedate(Timestamp releasedate) {
        this.releasedate = releasedate;
    }
}
