/*
 * Sends HTTP requests with the Apache client: an instance holds a target url, and its execute
 * methods turn a Bundle into a UTF-8 GET query or a form-encoded POST body. execute returns the
 * body as text, executePost(method, params) parses it into an XML Document with XmlUtil, and
 * executePost() splits the query off its own url and posts it. Each request records the status
 * code and reason phrase in fields that getResponseCode and getErrorMessage read afterwards. POST
 * pairs go into one instance list that is never cleared, so a reused instance resends earlier
 * pairs. Static helpers build multipart uploads, query strings and raw bodies.
 */
package com.obraro.networks.goldenbluevips188.utill;

import android.os.Bundle;

import com.obraro.networks.goldenbluevips188.common.CommonConstants;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.w3c.dom.Document;

public class HttpUtil {
	/**
	 * execute and executePost compare against these with equals; any other value, METHOD_MULTI
	 * included, sends nothing and returns the initial "" or null.
	 */
	public static String METHOD_GET = "GET";
	public static String METHOD_MULTI = "MULTI";
	public static String METHOD_POST = "POST";

	/**
	 * Each part starts with "--" plus this value, and "--" plus this value plus "--" ends the
	 * body; it must not occur inside any field value or file bytes.
	 */
	static String strBoundary = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";

	private String defaultUrl = "";

	private String url;
	private String message;
	private int responseCode;
	/**
	 * Milliseconds, applied as both connect and socket timeout. Each request builds a new client
	 * from it, so a change takes effect on the next call.
	 */
	public int networkTime = 600000;
	/**
	 * Filled by AddParam and by each POST in execute and executePost; it is the entity body, so
	 * pairs pile up across calls on one instance.
	 */
	private ArrayList<NameValuePair> nameValueParams;
	private ArrayList<NameValuePair> headers;
	public String response;

	/**
	 * 요청 URL과 파라미터/헤더 목록을 설정
	 * 
	 * @param url
	 *            : defaultUrl 뒤에 붙여 요청할 Url 주소
	 */
	public HttpUtil(String url) {

		// Because defaultUrl is empty, the given url is used exactly as passed.
		this.url = defaultUrl + url;
		this.nameValueParams = new ArrayList<NameValuePair>();
		this.headers = new ArrayList<NameValuePair>();
	}

	public static Document openUrlForMultipart(String url, String method,
			Bundle params) throws MalformedURLException, IOException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		Document result = null;
		// A missing "userid" gives null, so the name becomes "null_<millis>.jpg"; with "u1" at
		// time 1000 it is "u1_1000.jpg".
		String userid = params.getString("userid");
		long stime = System.currentTimeMillis();

		String attachedFileName = userid + "_" + stime + ".jpg";

		URL connectURL = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) connectURL
				.openConnection();
		conn.setConnectTimeout(CommonConstants.SOCKET_TIME_OUT);
		conn.setReadTimeout(CommonConstants.SOCKET_TIME_OUT);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod(method);
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="
				+ strBoundary);
		try {
			DataOutputStream dos = new DataOutputStream(
					conn.getOutputStream());
			StringBuffer sbSimple = new StringBuffer();
			Bundle dataparams = new Bundle();
			for (String key : params.keySet()) {
				// Any value that is not a String is taken as a byte array and sent later as a file
				// part, so every text field precedes every file. A null value throws here and the
				// outer catch returns null.
				String type = params.get(key).getClass().toString();

				if (!type.equals("class java.lang.String")) {
					dataparams.putByteArray(key, params.getByteArray(key));
					continue;
				}
				sbSimple.append("--" + strBoundary + "\r\n");
				sbSimple.append("Content-Disposition: form-data; name=\"" + key
						+ "\"\r\n\r\n" + params.getString(key));
				sbSimple.append("\r\n");

			}
			// Text fields are encoded as EUC-KR, while the file part headers below go through
			// writeBytes, which keeps only the low byte of each char.
			dos.write(sbSimple.toString().getBytes("euc-kr"));

			if (!dataparams.isEmpty()) {
				for (String key : dataparams.keySet()) {
					StringBuffer sbData = new StringBuffer();
					sbData.append("--" + strBoundary + "\r\n");

					// Every file part carries the same attachedFileName, so several byte arrays
					// all reach the server under one name.
					sbData.append("Content-Disposition: form-data; name=\""
							+ key + "\";filename=\"" + attachedFileName
							+ "\"\r\n");
					sbData.append("\r\n");
					dos.writeBytes(sbData.toString());

					AGLog.d("");
					byte[] fileArray = dataparams.getByteArray(key);
					dos.write(fileArray);

					StringBuffer sbData1 = new StringBuffer();

					sbData1.append("\r\n");
					dos.writeBytes(sbData1.toString());

				}
			}
			dos.writeBytes("--" + strBoundary + "--\r\n");
			dos.flush();

			// The reply is parsed as XML. A FileNotFoundException from getInputStream is
			// swallowed, and any other exception falls to the outer catch; both leave result null.
			try {
				InputStream is = conn.getInputStream();
				XmlUtil xmlUtil = new XmlUtil();
				result = xmlUtil.parse(is);

			} catch (FileNotFoundException e1) {
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public Hashtable getResponse() {

		return null;
	}

	/**
	 * Both getters show the last request's outcome: null and 0 before any request, and unchanged
	 * values when execute itself threw.
	 */
	public String getErrorMessage() {
		return message;
	}

	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * Duplicates are kept. These pairs are sent only when a later POST call sets an entity, which
	 * needs a non-empty Bundle or a query in the url.
	 */
	public void AddParam(String name, String value) {
		nameValueParams.add(new BasicNameValuePair(name, value));
	}

	public void AddHeader(String name, String value) {
		headers.add(new BasicNameValuePair(name, value));
	}

	/**
	 * Line terminators are dropped, so a body "a\nb" comes back as "ab"; bytes are decoded with
	 * the platform default charset.
	 */
	private static String read(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader r = new BufferedReader(new InputStreamReader(in), 1000);
		for (String line = r.readLine(); line != null; line = r.readLine()) {
			sb.append(line);
		}
		in.close();
		return sb.toString();
	}

	/**
	 * Builds "?" plus pairs with EUC-KR encoded values; {a:"x y"} gives "?a=x+y". Keys are not
	 * encoded, values that are not Strings read as null and are skipped, and if all are skipped
	 * the result is just "?". A failed encode leaves "a=".
	 */
	public static String makeParam(Bundle params) {
		String combinedParams = "";
		if (!params.isEmpty()) {
			combinedParams += "?";
			Set<String> keySet = params.keySet();

			String keys = "";
			for (Iterator<String> iter = keySet.iterator(); iter.hasNext();) {
				keys = iter.next();
				String urlEncoderStr = "";
				if (params.getString(keys) == null) {
					continue;
				}
				try {
					urlEncoderStr = URLEncoder.encode(params.getString(keys), "euc-kr");

				} catch (Exception e) {
					e.printStackTrace();
				}
				String paramString = keys + "=" + urlEncoderStr;
				if (combinedParams.length() > 1) {
					combinedParams += "&" + paramString;
				} else {
					combinedParams += paramString;

				}
			}
		}
		return combinedParams;
	}

	/**
	 * Same request building as execute, but the reply is parsed into a Document, which is null
	 * when there is no body or the request fails. For GET, {q:"a&b", n:"1"} turns into
	 * "?q=a%26b&n=1" in keySet order.
	 */
	public Document executePost(String method, Bundle params) throws Exception {

		Document retVal = null;
		String combinedParams = "";
		if (method.equals(HttpUtil.METHOD_GET)) {

			if (!params.isEmpty()) {
				combinedParams += "?";
				Set<String> keySet = params.keySet();
				String keys = "";
				for (Iterator<String> iter = keySet.iterator(); iter.hasNext();) {
					keys = iter.next();
					String urlEncoderStr = "";
					if (params.getString(keys) == null) {
						continue;
					}
					try {
						urlEncoderStr = URLEncoder.encode(
								params.getString(keys), "UTF-8");
					} catch (Exception e) {
					}
					String paramString = keys + "=" + urlEncoderStr;
					if (combinedParams.length() > 1) {
						combinedParams += "&" + paramString;
					} else {
						combinedParams += paramString;
					}
				}
			}

			HttpGet requestGet = new HttpGet(url + combinedParams);
			requestGet.addHeader("Accept", "text/plain, text/html, text/*");
			requestGet.addHeader("Connection", "Keep-Alive");
			requestGet.addHeader("User-Agent", "");
			requestGet.addHeader("Content-Type", "text/html;charset=UTF8");

			retVal = executeRequestXml(requestGet, url);
		} else if (method.equals(HttpUtil.METHOD_POST)) {
			HttpPost request = new HttpPost(url);
			// All keys are added with getString, so a non-String value becomes a pair with a null
			// value.
			request.addHeader("profile", "smartrg");
			request.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			if (!params.isEmpty()) {
				Set<String> keySet = params.keySet();
				for (Iterator<String> iter = keySet.iterator(); iter.hasNext();) {
					String keys = iter.next();
					nameValueParams.add(new BasicNameValuePair(keys, params
							.getString(keys)));
				}
				// The entity is set only for a non-empty Bundle; with an empty one, pairs from
				// AddParam are not sent.
				request.setEntity(new UrlEncodedFormEntity(nameValueParams,
						"UTF-8"));
			}

			retVal = executeRequestXml(request, url);
		}

		return retVal;
	}


	public String executePost() throws Exception {

		int urlCk = url.indexOf("?");
		String durl="";
		if(urlCk>0){
			durl = url.substring(0,urlCk);
		}else{
			durl = url;
		}
		String retVal = "";


		HttpPost request = new HttpPost(durl);
		request.addHeader("User-Agent", "OIS/1.0");
		request.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		if(urlCk>0){
			String val = url.substring(urlCk+1);
			String [] params = val.split("&");
			for(String s : params){
				String[] strs = s.split("=", 2);
				// A pair without "=" ("c") is dropped; "c=" has an empty value. In "a=b=c" the value
				// is "b=c".
				if(strs.length>1) nameValueParams.add(new BasicNameValuePair(strs[0],strs[1]));
			}
			request.setEntity(new UrlEncodedFormEntity(nameValueParams, "UTF-8"));
		}
		retVal = executeRequestJson(request);


		return retVal;
	}


	/**
	 * Returns the raw body text with line breaks removed, without parsing JSON; it returns "" when
	 * there is no entity or any exception occurs.
	 */
	private String executeRequestJson(HttpUriRequest request) {

		String result = "";

		// setup client
		HttpParams httpParameters = new BasicHttpParams();
		// 현재 time out 10분으로 정해 놓음
		HttpConnectionParams.setConnectionTimeout(httpParameters, networkTime);
		HttpConnectionParams.setSoTimeout(httpParameters, networkTime);

		HttpClient client = new DefaultHttpClient(httpParameters);

		HttpResponse httpResponse;
		try {
			httpResponse = client.execute(request);
			// Status is stored before the body is read, so it stays set even if reading the body
			// then fails.
			responseCode = httpResponse.getStatusLine().getStatusCode();
			message = httpResponse.getStatusLine().getReasonPhrase();

			HttpEntity entity = httpResponse.getEntity();

			if (entity != null) {

				InputStream instream = entity.getContent();
				BufferedReader br = new BufferedReader(new InputStreamReader(instream));
				StringBuffer sb = new StringBuffer();
				String line;
				while ((line = br.readLine()) != null){
					sb.append(line);
				}
				result = sb.toString();
				
				br.close();
				instream.close();
			}

		} catch (ClientProtocolException e) {
			// The connection manager is shut down only on ClientProtocolException and IOException;
			// other failures are silently caught.
			client.getConnectionManager().shutdown();
			e.printStackTrace();
		} catch (IOException e) {
			client.getConnectionManager().shutdown();
			e.printStackTrace();
		}catch (Exception ee){
			ee.printStackTrace();
		}catch (Throwable e) {
		}

		return result;
	}


	private Document executeRequestXml(HttpUriRequest request, String url) {

		Document doc = null;

		// setup client
		HttpParams httpParameters = new BasicHttpParams();
		// 현재 time out 10분으로 정해 놓음
		HttpConnectionParams.setConnectionTimeout(httpParameters, networkTime);
		HttpConnectionParams.setSoTimeout(httpParameters, networkTime);

		HttpClient client = new DefaultHttpClient(httpParameters);

		HttpResponse httpResponse;
		try {
			httpResponse = client.execute(request);
			responseCode = httpResponse.getStatusLine().getStatusCode();
			message = httpResponse.getStatusLine().getReasonPhrase();

			HttpEntity entity = httpResponse.getEntity();

			if (entity != null) {

				InputStream instream = entity.getContent();
				XmlUtil xmlUtil = new XmlUtil();
				doc = xmlUtil.parse(instream);
				instream.close();
			}

		} catch (ClientProtocolException e) {
			client.getConnectionManager().shutdown();
			e.printStackTrace();
		} catch (IOException e) {
			client.getConnectionManager().shutdown();
			e.printStackTrace();
		} catch (Throwable e) {
		}

		return doc;
	}

	/**
	 * Returns the body text, or on a transport failure a text such as "IOException : timeout", so
	 * callers must check that prefix or getResponseCode to tell the two apart.
	 */
	public String execute(String method, Bundle params) throws Exception {

		String retVal = "";
		String combinedParams = "";
		if (method.equals(HttpUtil.METHOD_GET)) {

			if (!params.isEmpty()) {
				combinedParams += "?";
				Set<String> keySet = params.keySet();
				String keys = "";
				for (Iterator<String> iter = keySet.iterator(); iter.hasNext();) {
					keys = iter.next();
					String urlEncoderStr = "";
					if (params.getString(keys) == null) {
						continue;
					}
					try {
						urlEncoderStr = URLEncoder.encode(
								params.getString(keys), "UTF-8");
					} catch (Exception e) {
					}
					String paramString = keys + "=" + urlEncoderStr;
					if (combinedParams.length() > 1) {
						combinedParams += "&" + paramString;
					} else {
						combinedParams += paramString;
					}
				}
			}

			HttpGet requestGet = new HttpGet(url + combinedParams);
			requestGet.addHeader("Accept", "text/plain, text/html, text/*");
			requestGet.addHeader("Connection", "Keep-Alive");
			requestGet.addHeader("User-Agent", "");
			requestGet.addHeader("Content-Type", "text/html;charset=UTF8");

			retVal = executeRequest(requestGet, url);
		} else if (method.equals(HttpUtil.METHOD_POST)) {
			HttpPost request = new HttpPost(url);
			request.addHeader("profile", "smartrg");
			request.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			if (!params.isEmpty()) {
				Set<String> keySet = params.keySet();
				for (Iterator<String> iter = keySet.iterator(); iter.hasNext();) {
					String keys = iter.next();
					nameValueParams.add(new BasicNameValuePair(keys, params
							.getString(keys)));
				}
				request.setEntity(new UrlEncodedFormEntity(nameValueParams,
						"UTF-8"));
			}

			retVal = executeRequest(request, url);
		}

		return retVal;
	}

	private String executeRequest(HttpUriRequest request, String url) {

		String result = "";

		// setup client
		HttpParams httpParameters = new BasicHttpParams();
		// 현재 time out 10분으로 정해 놓음
		HttpConnectionParams.setConnectionTimeout(httpParameters, networkTime);
		HttpConnectionParams.setSoTimeout(httpParameters, networkTime);

		HttpClient client = new DefaultHttpClient(httpParameters);

		HttpResponse httpResponse;
		try {
			httpResponse = client.execute(request);
			responseCode = httpResponse.getStatusLine().getStatusCode();
			message = httpResponse.getStatusLine().getReasonPhrase();

			HttpEntity entity = httpResponse.getEntity();

			if (entity != null) {

				InputStream instream = entity.getContent();
				result = read(instream);
				instream.close();
			}

		} catch (ClientProtocolException e) {
			client.getConnectionManager().shutdown();
			e.printStackTrace();
			// The error message is returned as the body instead of being thrown, e.g.
			// "ClientProtocolException : <message>".
			result = "ClientProtocolException : " + e.getMessage();
		} catch (IOException e) {
			client.getConnectionManager().shutdown();
			e.printStackTrace();
			result = "IOException : " + e.getMessage();
		} catch (Throwable e) {
		}

		return result;
	}

	/**
	 * Emits each String value as a disposition line, blank line and value, then "\r\n--" boundary
	 * "\r\n". {a:"1"} with "B" gives Content-Disposition: form-data; name="a", a blank line, "1",
	 * then "--B". No opening delimiter is written and non-String values are skipped.
	 */
	public static String encodePostBody(Bundle parameters, String boundary) {
		if (parameters == null)
			return "";
		StringBuilder sb = new StringBuilder();

		for (String key : parameters.keySet()) {
			String type = parameters.get(key).getClass().toString();
			if (!type.equals("class java.lang.String")) {
				continue;
			}

			sb.append("Content-Disposition: form-data; name=\"" + key
					+ "\"\r\n\r\n" + parameters.getString(key));
			sb.append("\r\n--" + boundary + "\r\n");

		}
		return sb.toString();
	}

	/**
	 * Values are not URL-encoded and there is no leading "?": {a:"1", b:"x y"} gives "a=1&b=x y".
	 * A value that is not a String is read by getString as null and appears as "a=null".
	 */
	public static String encodeUrl(Bundle parameters) {
		if (parameters == null)
			return "";
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (String key : parameters.keySet()) {
			if (first)
				first = false;
			else
				sb.append("&");
			sb.append(key + "=" + parameters.getString(key));

		}
		return sb.toString();
	}

}
