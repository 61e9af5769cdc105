/*
 * Registers this device with the server's userdeviceinfo endpoint for push notifications. call()
 * looks up the app's version name, reads the saved registration id from the "pref" shared
 * preferences, and posts them as a form with the app id, app name and build details. The reply is
 * read and logged but not parsed; only whether the exchange completed decides the result.
 */
package com.zalbelio.apis;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.zalbelio.R;
import com.zalbelio.activity.Constant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public class PushNotificationApi {

	private Context mContext;

	public PushNotificationApi(Context bContext) {
		mContext = bContext;
	}

	/**
	 * Filled by call() on each run and read only when building the appversion field.
	 */
	PackageInfo pInfo = null;

	/**
	 * Returns 1 once the response body has been fully read, whatever it contains, and 0 if
	 * building, sending or reading the request threw.
	 */
	public int call() {
		System.out.println("call getVideoApi");

		try {
			pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String url = Constant.SERVER_URL + "index.php?r=api/userdeviceinfo";
		boolean response = false;
		HttpParams params = new BasicHttpParams();

		params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

		HttpClient httpclient = new DefaultHttpClient(params);

		try {
			HttpPost httppost = new HttpPost(url);
			try {

				SharedPreferences pref = mContext.getSharedPreferences("pref", Context.MODE_PRIVATE);
				// An empty string is sent as the device token when no RegId has been saved yet.
				String reg_Id = pref.getString("RegId", "");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				nameValuePairs.add(new BasicNameValuePair("app_id", "5"));
				nameValuePairs.add(new BasicNameValuePair("devicetype", "android"));
				nameValuePairs.add(new BasicNameValuePair("appname", mContext.getString(R.string.app_name)));
				// Appending an empty string turns a null value into the text "null", so the form
				// encoder always gets a non-null string here and in the fields below.
				nameValuePairs.add(new BasicNameValuePair("appversion", pInfo.versionName + ""));
				nameValuePairs.add(new BasicNameValuePair("devicetoken", reg_Id + ""));
				nameValuePairs.add(new BasicNameValuePair("devicename", Build.ID + ""));
				nameValuePairs.add(new BasicNameValuePair("devicemodel", Build.MODEL + ""));
				nameValuePairs.add(new BasicNameValuePair("deviceversion", System.getProperty("os.version") + ""));
				nameValuePairs.add(new BasicNameValuePair("pushbadge", "1"));
				// Alert and sound are sent as empty values and the badge flag as "1".
				nameValuePairs.add(new BasicNameValuePair("pushalert", ""));
				nameValuePairs.add(new BasicNameValuePair("pushsound", ""));

				Log.e("NameValue pair", nameValuePairs + "");

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response_obj = httpclient.execute(httppost);
				Log.e("", response_obj.toString());

				BufferedReader in = new BufferedReader(new InputStreamReader(response_obj.getEntity().getContent()));

				StringBuffer sb = new StringBuffer("");

				String line = "";
				String NL = System.getProperty("line.separator");
				while ((line = in.readLine()) != null) {
					sb.append(line + NL);
				}
				in.close();
				String result = sb.toString();
				Log.e("push noti response", result);
				response = true;
			} catch (ClientProtocolException e) {
				Log.e("push noti", e.toString());
			} catch (IOException e) {
				Log.e("push noti", e.toString());
			}
		} catch (Exception e) {
			Log.e(" response from url", e.toString());
		} finally {
			// Runs on every path, so each call's client releases its connections.
			httpclient.getConnectionManager().shutdown();
		}
		if (response)
			return 1;
		else
			return 0;
	}

	private void parseResponce(String result) {
	}

}
