/*
 * Holds three int ids for one list row, left image, title and right image, in public fields set
 * once by the constructor.
 */
package com.melnenex.model.entity;

public class MyListItem {
    public static final int NOTPIC = -1;

    public int leftImgId;
    public int titId;
    public int rightImgId;

    public MyListItem(int leftImgId,int titId,int rightImgId){
        this.leftImgId = leftImgId;
        this.titId = titId;
        this.rightImgId = rightImgId;
    }
}
