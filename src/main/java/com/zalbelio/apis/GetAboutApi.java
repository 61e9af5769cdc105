/*
 * Fetches the about-us text from the server and replaces the locally stored copy. call() posts the
 * app id to the aboutus endpoint, reads the whole body into a string and hands it to
 * parseResponce. When response_status is "1", parseResponce opens the Database, deletes the old
 * entry and inserts one About built from result.description. Each call uses its own HTTP client,
 * which is shut down before returning.
 */
package com.zalbelio.apis;

import android.content.Context;
import android.util.Log;

import com.zalbelio.activity.Constant;
import com.zalbelio.database.Database;
import com.zalbelio.model.About;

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
import org.json.JSONObject;

public class GetAboutApi {

	private Context mContext;

	private Database db;

	/**
	 * The Database is created once here, and parseResponce opens and closes it around each write,
	 * so one instance can serve repeated calls.
	 */
	public GetAboutApi(Context bContext) {
		mContext = bContext;
		db = new Database(mContext);
	}

	/**
	 * Returns 1 once the body has been read and passed to parseResponce, even if the status was
	 * not "1" or parsing failed, since parseResponce catches its own exceptions. Returns 0 if
	 * building, sending or reading the request threw.
	 */
	public int call() {
		System.out.println("call getVideoApi");

		String url = Constant.SERVER_URL + "index.php?r=api/aboutus";
		boolean response = false;
		HttpParams params = new BasicHttpParams();

		params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

		HttpClient httpclient = new DefaultHttpClient(params);

		try {
			HttpPost httppost = new HttpPost(url);
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				nameValuePairs.add(new BasicNameValuePair("app_id", "5"));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response_obj = httpclient.execute(httppost);
				Log.e("", response_obj.toString());

				BufferedReader in = new BufferedReader(new InputStreamReader(response_obj.getEntity().getContent()));

				StringBuffer sb = new StringBuffer("");

				String line = "";
				String NL = System.getProperty("line.separator");
				// Lines are rejoined with the platform separator; the extra whitespace does not
				// affect JSON parsing.
				while ((line = in.readLine()) != null) {
					sb.append(line + NL);
				}
				in.close();
				String result = sb.toString();
				Log.e("login response", result);
				parseResponce(result);
				response = true;
			} catch (ClientProtocolException e) {
				Log.e("login response", e.toString());
			} catch (IOException e) {
				Log.e("login response", e.toString());
			}
		} catch (Exception e) {
			Log.e(" response from url", e.toString());
		} finally {
			// Shutting down in finally releases the connection whether the request succeeded or
			// threw.
			httpclient.getConnectionManager().shutdown();
		}
		if (response)
			return 1;
		else
			return 0;
	}

	private void parseResponce(String result) {
		try {
			JSONObject jObj = new JSONObject(result);
			String status = jObj.getString("response_status");

			if (status.equalsIgnoreCase("1")) {

				JSONObject aboutus = jObj.getJSONObject("result");

				db.openDataBase();
				db.deleteAboutus();

				About about = new About();

				about.setDesc(aboutus.getString("description"));
				db.addAboutus(about);

				db.close();
				jObj.remove(result);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
