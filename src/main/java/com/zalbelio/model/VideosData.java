/*
 * Mutable holder for one video row. Database fills it column by column in getVideo and
 * getAllVideos, and reads it back in addVideo, binding each getter's value as text. Database never
 * stores or reads id and progress, so those two exist only in memory. Most fields are strings even
 * where they hold numbers or flags, such as price and purchased_video.
 */
package com.zalbelio.model;

public class VideosData {

	/**
	 * Local file path or download status text from the downloaded_path column; addVideo never
	 * writes it, while Database.updateVideo changes it in the table.
	 */
	private String downlaoded_path;
	/**
	 * video_id identifies the row in Database.getVideo and updateVideo; id is separate and is
	 * never filled from the table.
	 */
	private int id, video_id;

	/**
	 * Kept only in memory; Database never reads or writes it.
	 */
	private int progress;

	private String appid;
	private String trick_name;
	private String trick_level;
	private String description;

	private String video;

	private String purchased_video;

	private String performance_video_link;

	private String explanation_video_link;

	private String video_type;

	private String price;

	/**
	 * Sort key: getAllVideos orders rows by it, and addVideo stores it as text, so 3 is stored as
	 * "3".
	 */
	private int position;

	public VideosData() {

	}

	/**
	 * Takes video_id second and downloaded_path near the end, an order that differs from the
	 * assignments below, so match arguments to parameters by name.
	 */
	public VideosData(int id, int video_id, String appid, String trick_name,
					  String trick_level, String description, String video,
					  String purchased_video, String performance_video_link,
					  String explanation_video_link, String video_type, String price,
					  String downloaded_path, int progress, int position) {
		super();
		this.id = id;

		this.appid = appid;
		this.trick_name = trick_name;
		this.trick_level = trick_level;
		this.description = description;
		this.video = video;
		this.purchased_video = purchased_video;
		this.performance_video_link = performance_video_link;
		this.explanation_video_link = explanation_video_link;
		this.video_type = video_type;
		this.price = price;
		this.downlaoded_path = downloaded_path;
		this.video_id = video_id;
		this.progress = progress;
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getVideoId() {
		return video_id;
	}

	public void setVideoId(int video_id) {
		this.video_id = video_id;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getTrickName() {
		return trick_name;
	}

	public void setTrickName(String trick_name) {
		this.trick_name = trick_name;
	}

	public String getTrickLevel() {
		return trick_level;
	}

	public void setTrickLevel(String trick_level) {
		this.trick_level = trick_level;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getPurchasedVideo() {
		return purchased_video;
	}

	public void setPurchasedVideo(String purchased_video) {
		this.purchased_video = purchased_video;
	}

	public String getPerformanceVideoLink() {
		return performance_video_link;
	}

	public void setPerformanceVideoLink(String performance_video_link) {
		this.performance_video_link = performance_video_link;
	}

	public String getExplanationVideoLink() {
		return explanation_video_link;
	}

	public void setExplanationVideoLink(String explanation_video_link) {
		this.explanation_video_link = explanation_video_link;
	}

	public String getVideoType() {
		return video_type;
	}

	public void setVideoType(String video_type) {
		this.video_type = video_type;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDownloadedPath() {
		return downlaoded_path;
	}

	public void setDownloadedPath(String downlaoded_path) {
		this.downlaoded_path = downlaoded_path;
	}

}
