/*
 * Holds one image of a sub-pose's image sequence, meaning the sub-pose id it belongs to and the
 * image name, which Database.getPosesImage fills from columns 0 and 1.
 */
package com.zalbelio.model;

public class PosesImage {

	private int subposesid;
	private String imageName;

	public PosesImage() {

	}

	public PosesImage(int subposesid, String imageName) {
		super();
		this.subposesid = subposesid;
		this.imageName = imageName;
	}

	public int getSubPosesId() {
		return subposesid;
	}

	public void setSubPosesId(int subposesid) {
		this.subposesid = subposesid;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

}
