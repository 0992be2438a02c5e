/*
 * Sends HTTP requests to the catalogue server and parses each answer as a JSON object. Plain GET
 * requests go through getJSONFromUrl and the search form through getJSONForSearch. Both end in
 * getJSON, the one place where failures become null.
 */
package ua.valtevex.liquimolyapp;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads a JSON answer; null when the request or the parse fails.
 */
public class JSONParser {

	public JSONObject getJSONFromUrl(String url) {
		return getJSON(new HttpGet(url));
	}

	/**
	 * params: query text, page size, page number.
	 */
	public JSONObject getJSONForSearch(String url, String[] params) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
		nameValuePairs.add(new BasicNameValuePair("cmd", "search"));
		// params must hold at least three entries; e.g. {"oil", "20", "2"} posts
		// cmd=search&text=oil&count=20&page=2 as a UTF-8 form body.
		nameValuePairs.add(new BasicNameValuePair("text", params[0]));
		nameValuePairs.add(new BasicNameValuePair("count", params[1]));
		nameValuePairs.add(new BasicNameValuePair("page", params[2]));

		HttpPost httppost = new HttpPost(url);
		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, StandardCharsets.UTF_8));
		return getJSON(httppost);
	}

	private JSONObject getJSON(HttpUriRequest request) {
		try {
			// A new client is made per request. The body is decoded with the charset named by
			// Request.CHARSET_NAME, and a body that is not a JSON object yields null, as a network
			// error does.
			HttpResponse response = new DefaultHttpClient().execute(request);
			return new JSONObject(EntityUtils.toString(response.getEntity(),
					Request.CHARSET_NAME));
		} catch (IOException | JSONException e) {
			return null;
		}
	}
}
