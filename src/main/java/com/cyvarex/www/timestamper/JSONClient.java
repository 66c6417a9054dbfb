package com.cyvarex.www.timestamper;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Posts form fields to the team's server and reads its JSON reply. A failed request or a reply
 * that is not JSON gives an empty object, so callers meet a JSONException on the fields they read.
 */
public class JSONClient {

	public JSONObject persistantData(HttpClient client, HttpPost post, List<NameValuePair> nameValuePairs) {
		try {
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			return new JSONObject(EntityUtils.toString(client.execute(post).getEntity()));
		} catch (Exception e) {
			e.printStackTrace();
			return new JSONObject();
		}
	}

	public JSONObject getData(String address, List<NameValuePair> nameValuePairs) {
		return persistantData(new DefaultHttpClient(), new HttpPost(address), nameValuePairs);
	}
}
