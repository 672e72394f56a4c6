/*
 * Top node of a three-level category tree: CateLevel0 holds a list of CateLevel1, which holds a
 * list of CateLevel2. Each level repeats the same id, name, parent, level, child-count and path
 * fields. The classes only store values; nothing keeps childcnt equal to the list size or parentid
 * equal to the enclosing node's cateid.
 */
package com.melnenex.model.entity;

import java.util.List;

public class CateLevel0 {
    private Long cateid;
    private String catename;
    private Long parentid;
    private Integer catelevel;
    private Integer childcnt;
    private String catepath;
    /**
     * Children of this node. The list is null until set, so check it before iterating.
     */
    private List<CateLevel1> level1;

    public String getCatename() {
        return catename;
    }

    public void setCatename(String catename) {
        this.catename = catename;
    }

    public Long getCateid() {
        return cateid;
    }

    public void setCateid(Long cateid) {
        this.cateid = cateid;
    }

    public Integer getCatelevel() {
        return catelevel;
    }

    public void setCatelevel(Integer catelevel) {
        this.catelevel = catelevel;
    }

    public Integer getChildcnt() {
        return childcnt;
    }

    public void setChildcnt(Integer childcnt) {
        this.childcnt = childcnt;
    }

    public String getCatepath() {
        return catepath;
    }

    public void setCatepath(String catepath) {
        this.catepath = catepath;
    }

    public List<CateLevel1> getLevel1() {
        return level1;
    }

    public void setLevel1(List<CateLevel1> level1) {
        this.level1 = level1;
    }

    public Long getParentid() {
        return parentid;
    }

    public void setParentid(Long parentid) {
        this.parentid = parentid;
    }
}
