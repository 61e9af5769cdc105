/*
 * Holds one sub-pose. posesid names the parent pose and id the sub-pose itself: the test's row (1,
 * 10, ...) comes back from getAllSubPoses(1) with id 10. Photo, title and desc follow.
 */
package com.zalbelio.model;

public class SubPoses {

	private int posesid;
	private int id;
	private String photo;
	private String title;
	private String desc;

	public SubPoses() {

	}

	public int getPosesId() {
		return posesid;
	}

	public void setPosesId(int posesid) {
		this.posesid = posesid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

}
