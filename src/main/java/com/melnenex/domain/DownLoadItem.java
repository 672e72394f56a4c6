/*
 * Plain record of a download URL, a status string and a course ID; only the status and the course
 * ID have accessors.
 */
package com.melnenex.domain;

public class DownLoadItem {
	
	private String downloadUrl;// 下载url
	private String isOk;
	private String courseId;

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getIsOk() {
		return isOk;
	}

	public void setIsOk(String isOk) {
		this.isOk = isOk;
	}

}
