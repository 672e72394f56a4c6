/*
 * Holds one user account as a serializable record of identity, credentials, profile, counters and
 * login history, exposed only through plain getters and setters. UserDao reads the current User's
 * userkey for every profile and friend request, its password for each /user/set update and its
 * headicon for setHeadIcon. Those fields must be filled in before such calls. Every numeric and
 * flag field is boxed and may be null.
 */
package com.melnenex.model.entity;

import java.io.Serializable;
import java.sql.Timestamp;

public class User implements Serializable {
    /**
     * Keep this value fixed so that User objects serialized earlier keep deserializing; changing
     * it breaks them.
     */
    private static final long serialVersionUID = 1295273162948108409L;
    private Long userid;
    private String uname;
    /**
     * Sent as userkey by UserDao's getUserInfo, its set methods and getFriends to identify the
     * caller.
     */
    private String userkey;
    /**
     * oauthid and oauthtype match the fields sent by UserDao's six-argument regist, and oauthid is
     * also what loginByid posts.
     */
    private String oauthid;
    private String oauthtype;
    /**
     * UserDao sends this value as password with every /user/set request. changePwd never updates
     * it, so after a password change this field keeps the old value unless a caller sets it.
     */
    private String password;
    /**
     * Sent as position by UserDao.setUserInfo together with company.
     */
    private String position;//职位
    private String company;
    private Integer sex;
    /**
     * details is the field that UserDao.setSign writes, carrying the personal signature.
     */
    private String details;
    private String devcode;
    private Integer integral;
    private Integer ulevel;
    /**
     * birthday is kept as a String, not a date type, so no format is checked here.
     */
    private String birthday;
    /**
     * UserDao.setHeadIcon posts this value, so it must be set on the current user before that
     * call.
     */
    private String headicon;
    private String coverpage;
    /**
     * fentime, lastlogin and regtime are Timestamps, which are Serializable, so they travel with
     * the object.
     */
    private Timestamp fentime;
    private Integer repocnt;
    private Integer utype;
    private Timestamp lastlogin;
    private Integer logintimes;
    private Timestamp regtime;
    /**
     * login, regist and the password methods send a phone number, but they take it as a separate
     * argument rather than reading it from here.
     */
    private String uphone;
    private String letter;
    /**
     * isowner is the only Boolean field; the other flags and counts are Integer.
     */
    private Boolean isowner;
    private Integer coursenum;
    private Integer maxintegral;

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public String getUphone() {
        return uphone;
    }

    public void setUphone(String uphone) {
        this.uphone = uphone;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUserkey() {
        return userkey;
    }

    public void setUserkey(String userkey) {
        this.userkey = userkey;
    }

    public String getOauthid() {
        return oauthid;
    }

    public void setOauthid(String oauthid) {
        this.oauthid = oauthid;
    }

    public String getOauthtype() {
        return oauthtype;
    }

    public void setOauthtype(String oauthtype) {
        this.oauthtype = oauthtype;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getDevcode() {
        return devcode;
    }

    public void setDevcode(String devcode) {
        this.devcode = devcode;
    }

    public Integer getIntegral() {
        return integral;
    }

    public void setIntegral(Integer integral) {
        this.integral = integral;
    }

    public Integer getUlevel() {
        return ulevel;
    }

    public void setUlevel(Integer ulevel) {
        this.ulevel = ulevel;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getHeadicon() {
        return headicon;
    }

    public void setHeadicon(String headicon) {
        this.headicon = headicon;
    }

    public String getCoverpage() {
        return coverpage;
    }

    public void setCoverpage(String coverpage) {
        this.coverpage = coverpage;
    }

    public Timestamp getFentime() {
        return fentime;
    }

    public void setFentime(Timestamp fentime) {
        this.fentime = fentime;
    }

    public Integer getRepocnt() {
        return repocnt;
    }

    public void setRepocnt(Integer repocnt) {
        this.repocnt = repocnt;
    }

    public Integer getUtype() {
        return utype;
    }

    public void setUtype(Integer utype) {
        this.utype = utype;
    }

    public Timestamp getLastlogin() {
        return lastlogin;
    }

    public void setLastlogin(Timestamp lastlogin) {
        this.lastlogin = lastlogin;
    }

    public Integer getLogintimes() {
        return logintimes;
    }

    public void setLogintimes(Integer logintimes) {
        this.logintimes = logintimes;
    }

    public Timestamp getRegtime() {
        return regtime;
    }

    public void setRegtime(Timestamp regtime) {
        this.regtime = regtime;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public Boolean getIsowner() {
        return isowner;
    }

    public void setIsowner(Boolean isowner) {
        this.isowner = isowner;
    }

    public Integer getCoursenum() {
        return coursenum;
    }

    public void setCoursenum(Integer coursenum) {
        this.coursenum = coursenum;
    }

    public Integer getMaxintegral() {
        return maxintegral;
    }

    public void setMaxintegral(Integer maxintegral) {
        this.maxintegral = maxintegral;
    }
}
