package com.garlanix.tools.widget;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkTool {
	/**
	 * An unconnected GET connection to the address, with 5-second connect and read timeouts.
	 */
	public static HttpURLConnection openUrl(Context context, String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		return conn;
	}
}
