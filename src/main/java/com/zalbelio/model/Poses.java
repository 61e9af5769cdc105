/*
 * Holds one row of the poses table: id, photo and title. The test reads it back through
 * Database.getAllPoses.
 */
package com.zalbelio.model;

public class Poses {

	private int id;
	private String photo;
	private String title;

	public Poses() {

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

}
