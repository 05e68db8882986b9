/*
 * Lazily builds one thread-safe HttpClient and shares it with every caller of getHttpClient, such
 * as Http.execute. The client uses HTTP/1.1 with UTF-8 content and no Expect: 100-continue. It has
 * 10-second connect, read and pool-wait timeouts, and a pool of up to 20 connections, all of which
 * may go to a single host.
 */
package com.welnetro.androidbaike.tool;

import android.app.Application;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * 应用程序对象，全局共享一个线程安全的HttpClient
 */
public class ApplicationEx extends Application {
	private HttpClient httpClient;

	private HttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		HttpProtocolParams.setUseExpectContinue(params, false);
		// 连接与读取超时都为10秒
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		// 连接池
		ConnManagerParams.setTimeout(params, 10000);
		ConnManagerParams.setMaxTotalConnections(params, 20);
		ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(20));

		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// ThreadSafeClientConnManager lets background threads use the client concurrently. The
		// registry maps http to port 80 and https to 443.
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
		return new DefaultHttpClient(conMgr, params);
	}

	/**
	 * synchronized so two threads calling it first at the same moment cannot build two clients.
	 */
	public synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = createHttpClient();
		}
		return httpClient;
	}
}
