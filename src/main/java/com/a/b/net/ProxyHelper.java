/*
 * Routes an HttpClient through a fixed HTTP proxy on port 80 when the active network name matches
 * one of three WAP access-point strings; any other network leaves the client unchanged.
 * applyProxyForNetwork picks the name, and the two private setters install the proxy host.
 */
package com.a.b.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;

public class ProxyHelper {
	private static final String TAG = ProxyHelper.class.getSimpleName();

	private static boolean proxyEnabled = false;
	private static boolean proxyForced = false;

	private static void setCmwapProxy(HttpClient httpClient) {
		HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
		// This key is the parameter Apache HttpClient reads as the default proxy for every route.
		httpClient.getParams().setParameter("http.route.default-proxy", proxy);
	}
	
	private static void setCtwapProxy(HttpClient httpClient) {
		HttpHost proxy = new HttpHost("10.0.0.200", 80, "http");
		httpClient.getParams().setParameter("http.route.default-proxy", proxy);
	}
	
	public static void applyProxyForNetwork(Context context, HttpClient httpClient) {
		ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nwInfo = connManager.getActiveNetworkInfo();
		String type = null;
		
		if (nwInfo != null) {
			type = nwInfo.getTypeName();
			// For mobile networks the extra info, usually the access-point name, replaces the type
			// name; for other networks the type name itself is compared and matches none of the
			// strings.
			if (type.equalsIgnoreCase("mobile")) {
				type = nwInfo.getExtraInfo();
			}
		}
		
		if (type != null) {
			// The match is case-sensitive, so "CMWAP" sets no proxy, while "cmwap" and "uniwap"
			// share one proxy host.
			if (type.equals("cmwap") || type.equals("uniwap")) {
				setCmwapProxy(httpClient);
			} else if (type.equals("ctwap")) {
				setCtwapProxy(httpClient);
			}
		}
	}
}
