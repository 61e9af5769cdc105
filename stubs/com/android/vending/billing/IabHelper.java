/*
 * Stand-in for Google Play in-app billing, which can't be had here.
 * Every purchase answers not paid; only a test's own call to setPaid
 * makes it answer paid, with a receipt for the product.
 */
package com.android.vending.billing;

public class IabHelper {

	public interface OnIabPurchaseFinishedListener {
		// receipt is null when the purchase is not paid
		void onIabPurchaseFinished(String receipt);
	}

	private static boolean paid = false;

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public void launchPurchaseFlow(String sku,
			OnIabPurchaseFinishedListener listener) {
		listener.onIabPurchaseFinished(paid ? "{\"productId\":\"" + sku
				+ "\",\"purchaseState\":0}" : null);
	}
}
