package com.welnetro.androidbaike.tools;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class AppURLConnection {
    private static final String URL_CONNECTION = "AppURLConnection";
    /**
     * Selects the proxy route in connectToURL and post; it is false by default, so requests go
     * direct until setCmwap(true) is called.
     */
    private boolean isCmwap = false;

    public boolean isCmwap() {
        return isCmwap;
    }

    public void setCmwap(boolean cmwap) {
        isCmwap = cmwap;
    }

    /**
     * Builds the request URL by plain concatenation of url and params, runs a GET with 10-second
     * connect and read timeouts, and returns the body; any exception leaves the result null.
     */
    public String connectToURL(String url, String params) {
        String httpResponse = null;

        if (!isCmwap()) {
            try {

                String requestURL = url + params + "&at=" + System.currentTimeMillis();
                // Only spaces are escaped; any other character that makes an invalid URI makes
                // HttpGet throw, and the catch turns that into a null result.
                requestURL = requestURL.replaceAll(" ", "%20");

                HttpGet http = new HttpGet(requestURL);

                HttpParams httpParameters = new BasicHttpParams();
                // Set the timeout in milliseconds until a connection is
                // established.
                int timeoutConnection = 10000;
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        timeoutConnection);
                // Set the default socket timeout (SO_TIMEOUT) in milliseconds
                // which is the timeout for waiting for data.
                int timeoutSocket = 10000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                HttpClient client = new DefaultHttpClient(httpParameters);
                HttpResponse response = client.execute(http);
                HttpEntity entity = response.getEntity();
                httpResponse = EntityUtils.toString(entity);

            } catch (Exception ex) {

                // not need do anything
            }
        } else {

            try {

                String requestURL = url + params;
                HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");

                HttpHost target = null;
                if (requestURL.startsWith("http://app")) {
                    target = new HttpHost("appserver.wiki.example", 80, "http");
                    requestURL = requestURL.replaceAll(" ", "%20");
                    requestURL = requestURL.replaceFirst("http://appserver.wiki.example", "");
                }

                HttpGet http = new HttpGet(requestURL);

                HttpParams httpParameters = new BasicHttpParams();
                // Set the timeout in milliseconds until a connection is
                // established.
                int timeoutConnection = 10000;
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        timeoutConnection);
                // Set the default socket timeout (SO_TIMEOUT) in milliseconds
                // which is the timeout for waiting for data.
                int timeoutSocket = 10000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                HttpClient client = new DefaultHttpClient(httpParameters);

                // DEFAULT_PROXY on this client's params makes every request it executes pass
                // through the proxy host.
                client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);

                HttpResponse response = client.execute(target, http);
                HttpEntity entity = response.getEntity();
                httpResponse = EntityUtils.toString(entity);

            } catch (Exception ex) {
            }
        }

        return httpResponse;
    }

    /**
     * Gzips params and posts the bytes to pathUrl; the reply is not read, and an empty string is
     * returned whatever happens.
     */
    public String connectPostToURL(String pathUrl, String params) {
        byte[] bytes = this.getData(params);
        this.post(bytes, pathUrl);
        return "";
    }

    // gzip-compresses the string
    public byte[] getData(String str) {
        // Writes flow GZIPOutputStream to BufferedOutputStream to DataOutputStream to os;
        // str.getBytes() encodes with the platform default charset.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(os);
        GZIPOutputStream zos = null;
        try {
            zos = new GZIPOutputStream(new BufferedOutputStream(out));
            zos.write(str.getBytes());
        } catch (Exception e) {
        } finally {
            // Closing zos writes the gzip trailer and flushes the buffer down into os, so it must
            // come before toByteArray or the result would be cut short; if compression fails,
            // whatever bytes reached os are returned, possibly none.
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                }
            }
        }
        return os.toByteArray();
    }

    /**
     * Sends data as the raw request body with Accept-Encoding set to gzip, using the proxy route
     * when isCmwap is set; exceptions are swallowed, the status code is read but not used, and
     * false is returned on every path.
     */
    public boolean post(byte[] data, String url) {
        ByteArrayEntity bae = new ByteArrayEntity(data);
        HttpPost httppost = new HttpPost(url);
        httppost.setEntity(bae);
        httppost.setHeader("Accept-Encoding", "gzip");
        DefaultHttpClient sender = new DefaultHttpClient();
        if (isCmwap) {
            String requestURL = url;
            HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");

            HttpHost target = null;
            if (requestURL.startsWith("http://app")) {
                target = new HttpHost("appserver.wiki.example", 80, "http");
                requestURL = requestURL.replaceAll(" ", "%20");
                requestURL = requestURL.replaceFirst("http://appserver.wiki.example", "");
            }

            sender.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            try {
                HttpResponse response = sender.execute(target, httppost);

                int statusCode = response.getStatusLine().getStatusCode();
            } catch (Exception ex) {
            }
        } else {

            try {
                HttpResponse response = sender.execute(httppost);
                int statusCode = response.getStatusLine().getStatusCode();
            } catch (Exception e) {
            }
        }
        return false;
    }
}
