/*
 * Holds the about-us description that Database.getAboutus returns.
 */
package com.zalbelio.model;

public class About {

	private String desc;

	public About() {

	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

}
