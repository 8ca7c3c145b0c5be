/*
 * Sends HTTP GET and POST requests through one Apache DefaultHttpClient with a 5 s connect and 30
 * s read timeout. All calls on an instance share one HttpContext and one cookie store, so cookies
 * from one response go with later requests until clearCookies runs. The retrying overloads loop
 * over the single-shot ones, which return an HttpResult holding the status and, on 200, the open
 * body stream; on other statuses the body is consumed and the stream is null. Each call overwrites
 * the shared response field.
 */
package com.belroria.source.common.net;

import android.util.Log;

import com.belroria.EplayerSetting;
import com.belroria.source.common.util.DeviceUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpHelper {
	
	private static final String TAG = HttpHelper.class.getSimpleName();
	/**
	 * Built once in the constructor; its connection and cookie store serve every request of this
	 * instance.
	 */
	private DefaultHttpClient httpClient;
	private HttpContext localContext;
	/**
	 * Holds only the latest response; each request replaces it.
	 */
	private HttpResponse response;
	
	/** 密钥 */
	private static final String HEADER_KEY = "key";
	/** 设备唯一ID */
	private static final String HEADER_DEVICE_ID = "device_id";
	/** APP/设备IMEI */
	@SuppressWarnings("unused")
	private static final String HEADER_IMEI = "client_imei";
	/** 版本 */
	private static final String HEADER_PROTOCOL_VERSION = "version";
	/**  token */
	private static final String HEADER_TOKEN = "deeper_token";
	
	/**
	 * Sent as the text "3" in the version header.
	 */
	private static final int PROTOCOL_VERSION = 3;
	/** 连接超时 */
	private final static int CONN_TIMEOUT = 5000;
	/** 数据接收超时 */
	private final static int SO_TIMEOUT = 30000;
	
	public HttpHelper() {
		HttpParams myParams = new BasicHttpParams(); 
		HttpConnectionParams.setConnectionTimeout(myParams,CONN_TIMEOUT); 
		HttpConnectionParams.setSoTimeout(myParams, SO_TIMEOUT); 
		httpClient = new DefaultHttpClient(myParams);
		localContext = new BasicHttpContext();
	}
	
	/**
	 * Empties the cookie store that every later request on this client draws from.
	 */
	public void clearCookies() {
		httpClient.getCookieStore().clear();
	}
	
	/**
	 * Tries up to times requests and returns the first one with status 200. A non-200 status and
	 * an IOException both count as a failed try. It sleeps 500 ms after each failed try, the last
	 * one included, so times=3 adds up to 1.5 s of sleep. An interrupt during that sleep ends the
	 * tries and stays set. With times <= 0 no request is sent.
	 */
	public HttpResult sendPost(String url, byte[] data, int times) {
		HttpResult ret = null;
		for (int i = 0; i < times; ++i) {
			try {
				HttpResult tmp = sendPost(url, data);
				if (tmp.status == 200) {
					ret = tmp;
					break;
				}
			} catch (IOException e) {
				Log.e(TAG, "sendPost Error: total times=" + times + ", request times=" + (i + 1), e);
			}
			
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				Log.e(TAG, "sendPost Error: Thread Sleep Exception!", e);
				Thread.currentThread().interrupt();
				break;
			}
		}
		
		// All tries failed or none ran: callers get status -1 and a null stream, never null, so
		// they can check the status alone.
		if (ret == null) {
			ret = new HttpResult(-1, null);
		} 
		
		return ret;
	}
	
	public HttpResult sendPost(String url,byte[] data) throws ClientProtocolException, IOException {
		// Sets the cookie policy on the client's own params, so it also holds for later requests
		// such as doGet that do not set it.
		httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.RFC_2109);  
		HttpPost httpPost = new HttpPost(url);
		response = null;
		httpPost.setHeader(HEADER_DEVICE_ID, DeviceUtil.getUDID());
		httpPost.setHeader(HEADER_PROTOCOL_VERSION, String.valueOf(PROTOCOL_VERSION));
		
		httpPost.setHeader("Content-Type", "application/json");
		
		// data must not be null, since its length is read for the log below.
		httpPost.setEntity(new ByteArrayEntity(data));
		httpPost.setHeader("platform", "android");
		httpPost.setHeader("EPlayer SDK Version", EplayerSetting.version);
		// Logs the URL and the body size, e.g. a 128-byte body gives "url?128"; it is not a real
		// query string.
		Log.d("sendPost", url+"?"+data.length);
		response = httpClient.execute(httpPost, localContext);	
		InputStream is = null;
		// Only exactly 200 yields a stream; a 201 or 204 is consumed and gives a null stream. On
		// 200 the connection stays in use until the caller has read or closed the stream.
		if (response.getStatusLine().getStatusCode() == 200) {
		
			is = response.getEntity().getContent();
		} else {
			// Releases the connection, so that the next request on this client can run.
			EntityUtils.consume(response.getEntity());
		}
		
		return new HttpResult(response.getStatusLine().getStatusCode(), is);
	}
	
	/**
	 * Sends no device id or version header unless the map holds them; map headers are set after
	 * the defaults, and setHeader replaces a header of the same name, so the map can override
	 * Content-Type. headerMap must not be null.
	 */
	private HttpResult sendPost(String url, byte[] data, Map<String, String> headerMap) throws ClientProtocolException, IOException {
		httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.RFC_2109);  
		HttpPost httpPost = new HttpPost(url);
		response = null;
		httpPost.setHeader("Content-Type", "application/json");
		httpPost.setHeader("platform", "android");
		httpPost.setHeader("EPlayer SDK Version", EplayerSetting.version);
		for (String k : headerMap.keySet()) {
			httpPost.setHeader(k,headerMap.get(k));
		}
		
		// Bodies of two bytes or fewer are left off, e.g. "{}" posts with no entity.
		if (data != null && data.length > 2) {
			httpPost.setEntity(new ByteArrayEntity(data));
		}
		
		response = httpClient.execute(httpPost, localContext);	
		InputStream is = null;
		if (response.getStatusLine().getStatusCode() == 200) {
			is = response.getEntity().getContent();
		} else {
			EntityUtils.consume(response.getEntity());
		}
		
		return new HttpResult(response.getStatusLine().getStatusCode(), is);
	}
	
	/**
	 * Adds only the platform and SDK headers and leaves the cookie policy as the last call set it.
	 */
	public HttpResult doGet(String url) throws ClientProtocolException,IOException {
		HttpGet httpGet = new HttpGet(url);
		httpGet.setHeader("platform", "android");
		httpGet.setHeader("EPlayer SDK Version", EplayerSetting.version);
		response = httpClient.execute(httpGet, localContext);
		InputStream is = null;
		
		if (response.getStatusLine().getStatusCode() == 200) { 
			is = response.getEntity().getContent();
		} else {
			EntityUtils.consume(response.getEntity());
		}
		
		return new HttpResult(response.getStatusLine().getStatusCode(), is);
	}
	
	/**
	 * Same retry loop as the POST variant: up to times tries, 500 ms sleep after each failed try,
	 * status -1 when none returns 200. IOExceptions from single tries are caught and logged, not
	 * thrown.
	 */
	public HttpResult sendGet(String url, int times) throws IOException {
		HttpResult ret = null;
		for (int i = 0; i < times; ++i) {
			try {
				HttpResult tmp = sendGet(url);
				if (tmp.status == 200) {
					ret = tmp;
					break;
				}
			} catch (IOException e) {
				Log.e(TAG, "sendGet Error: total times=" + times + ", request times=" + (i + 1), e);
			}
			
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				Log.e(TAG, "sendPost Error: Thread Sleep Exception!", e);
				Thread.currentThread().interrupt();
				break;
			}
		}
		
		if (ret == null) {
			ret = new HttpResult(-1, null);
		}
		
		return ret;
	}
	
	/**
	 * GET with the device id and protocol version headers, handled like the short sendPost.
	 */
	public HttpResult sendGet(String url) throws ClientProtocolException, IOException {
		httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.RFC_2109);
		
		HttpGet httpGet = new HttpGet(url);
		response = null;
		httpGet.setHeader(HEADER_DEVICE_ID, DeviceUtil.getUDID());
		httpGet.setHeader(HEADER_PROTOCOL_VERSION, String.valueOf(PROTOCOL_VERSION));
		httpGet.setHeader("platform", "android");
		httpGet.setHeader("EPlayer SDK Version", EplayerSetting.version);
		
		Log.d("sendGet",url);
		response = httpClient.execute(httpGet, localContext);
		InputStream is = null;

		if (response.getStatusLine().getStatusCode() == 200) {
			is = response.getEntity().getContent();
		} else {
			EntityUtils.consume(response.getEntity());
		}

		return new HttpResult(response.getStatusLine().getStatusCode(), is);
	}
	
	/**
	 * Streams the file as a binary/octet-stream body and adds the file's name, without its path,
	 * as a header. Unlike the other requests it returns the body stream for every status, so the
	 * caller must read or close it.
	 */
	public HttpResult postFile(String url,File file) throws IOException {
		httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.RFC_2109);
		
		HttpPost httpPost = new HttpPost(url);
		httpPost.setHeader("platform", "android");
		httpPost.setHeader("EPlayer SDK Version", EplayerSetting.version);
		httpPost.setHeader(HEADER_DEVICE_ID, DeviceUtil.getUDID());
		httpPost.setHeader(HEADER_PROTOCOL_VERSION, String.valueOf(PROTOCOL_VERSION));
		httpPost.setEntity(new FileEntity(file,"binary/octet-stream"));
		//添加自定义的参数，供服务器端使用
		httpPost.addHeader("fileName", file.getName());
		httpPost.addHeader("hasStream", "1");
		//执行上传
		response = httpClient.execute(httpPost, localContext);
		return new HttpResult(response.getStatusLine().getStatusCode(), response.getEntity().getContent());

		}
	
	
}
