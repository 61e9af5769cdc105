/*
 * Carries a product id and its purchase flag to Database.addPurchaseVideo, which binds both as
 * text; Database.isPurchage later reads the flag back and parses it as an int.
 */
package com.zalbelio.model;

public class PurchaseVideo {

	private String product_id;
	private int is_purchased;

	public PurchaseVideo() {

	}

	public PurchaseVideo(String product_id, int is_purchased) {
		super();
		this.product_id = product_id;
		this.is_purchased = is_purchased;
	}

	public String getProductid() {
		return product_id;
	}

	public void setProductid(String product_id) {
		this.product_id = product_id;
	}

	public int getIspurchased() {
		return is_purchased;
	}

	public void setIspurchased(int is_purchased) {
		this.is_purchased = is_purchased;
	}

}
