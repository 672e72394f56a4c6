/*
 * Serializable holder pairing a file with a count kept as text; both fields are only read and
 * written through the plain accessors below.
 */
package com.melnenex.domain;

import java.io.File;
import java.io.Serializable;

/**
 * 裁剪信息
 */
public class CropInfo implements Serializable {
    private static final long serialVersionUID = -1651841088530716528L;
    /** 当前文件 */
    private File file;
    /** 拍照次数 */
    private String phCnt;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getPhCnt() {
        return phCnt;
    }

    public void setPhCnt(String phCnt) {
        this.phCnt = phCnt;
    }

}
