/*
 * Holds one course as a serializable record of text and media fields, category, release date,
 * counters and per-user flags. Each field has a plain getter and setter with no checks. Every
 * numeric field is a boxed type, so any of them can be null when left unset.
 */
package com.melnenex.model.entity;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 课程
 */
public class Course implements Serializable {
    /**
     * Keep this value fixed so that Course objects serialized earlier keep deserializing; changing
     * it breaks them.
     */
    private static final long serialVersionUID = 8246118025012665907L;
    private Long courseid;
    private String title;
    private String detail;
    private String author;
    private String authorkey;
    private String videourl;
    private String coverpage;
    /**
     * Stored as a String here, although the category classes keep cateid as a Long, so comparing
     * the two needs a conversion such as Long.toString.
     */
    private String cateid;
    private String catename;
    private Timestamp releasedate;
    private Integer isnew;//是否最新课程
    /**
     * clickcnt and downcnt are never changed by the class itself; they hold whatever was last set.
     */
    private Integer clickcnt;
    private Integer downcnt;
    /**
     * iszan, isfavor and isstudy are Integer flags rather than booleans. Reading one into an int
     * unboxes it and throws NullPointerException when it is unset.
     */
    private Integer iszan;
    private Integer isfavor;
    private Integer isstudy;
    /**
     * visible is an Integer too, and no method here interprets its value.
     */
    private Integer visible;
    /**
     * This class fixes no unit for videosize or videotime; they are stored as plain Integers.
     */
    private Integer videosize;
    private Integer videotime;

    public Long getCourseid() {
        return courseid;
    }

    public void setCourseid(Long courseid) {
        this.courseid = courseid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorkey() {
        return authorkey;
    }

    public void setAuthorkey(String authorkey) {
        this.authorkey = authorkey;
    }

    public String getVideourl() {
        return videourl;
    }

    public void setVideourl(String videourl) {
        this.videourl = videourl;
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

    public Integer getClickcnt() {
        return clickcnt;
    }

    public void setClickcnt(Integer clickcnt) {
        this.clickcnt = clickcnt;
    }

    public Integer getDowncnt() {
        return downcnt;
    }

    public void setDowncnt(Integer downcnt) {
        this.downcnt = downcnt;
    }

    public Integer getVisible() {
        return visible;
    }

    public void setVisible(Integer visible) {
        this.visible = visible;
    }

    public Integer getVideosize() {
        return videosize;
    }

    public void setVideosize(Integer videosize) {
        this.videosize = videosize;
    }

    public Integer getVideotime() {
        return videotime;
    }

    public void setVideotime(Integer videotime) {
        this.videotime = videotime;
    }

    public String getCateid() {
        return cateid;
    }

    public void setCateid(String cateid) {
        this.cateid = cateid;
    }

    public String getCatename() {
        return catename;
    }

    public void setCatename(String catename) {
        this.catename = catename;
    }

    public Integer getIsnew() {
        return isnew;
    }

    public void setIsnew(Integer isnew) {
        this.isnew = isnew;
    }

    public Integer getIsstudy() {
        return isstudy;
    }

    public void setIsstudy(Integer isstudy) {
        this.isstudy = isstudy;
    }

    public Integer getIsfavor() {
        return isfavor;
    }

    public void setIsfavor(Integer isfavor) {
        this.isfavor = isfavor;
    }

    public Integer getIszan() {
        return iszan;
    }

    public void setIszan(Integer iszan) {
        this.iszan = iszan;
    }
}
