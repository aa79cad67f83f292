/*
 * Performs blocking HTTP GET and form POST calls with Apache HttpClient and returns the response
 * body as a string. Both methods first ask CommonNetwork for an active network and create a new
 * client for each call. They report every failure as an empty string instead of throwing, so ""
 * stands for any failure as well as for an empty body. Each call blocks its thread until a
 * response arrives or the request fails.
 */
package com.obraro.networks.goldenbluevips188.common;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class CommonHttp extends CommonBase{


	/**
	 * GET with a 2000 ms connect timeout and a 4000 ms read timeout. The body is decoded as UTF-8
	 * only for status 200. Any other status yields "", and so does a response without an entity.
	 */
	public static String SetHttpRequest(String strUrl) {
		if(!CommonNetwork.IsNetworkConnected()) return "";
		try {
			HttpResponse responseGet = null;
			HttpEntity resEntityGet = null;
			String strReturn = "";

			Log.d("VIPS", "GET : " + strUrl);

			HttpGet httpGet = new HttpGet(strUrl);

			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			// The default value is zero, that means the timeout is not used.
			int timeoutConnection = 2000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 4000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			
			HttpClient client = new DefaultHttpClient(httpParameters);			
			
			responseGet = client.execute(httpGet);			
			resEntityGet = responseGet.getEntity();
			
			if (resEntityGet != null) {
				if (responseGet.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					strReturn = EntityUtils.toString(resEntityGet, "UTF-8");
				}
				else {
					Log.d("VIPS", "StatusCode=" + responseGet.getStatusLine().getStatusCode());
					return "";
				}
			}

			return strReturn;
		} catch (Exception e) {
			Log.d("VIPS", "SetHttpRequestPost " + e.getLocalizedMessage());
			return "";
		}
	}

	/**
	 * POSTs paramlist as a UTF-8 form body (no body when null) over HTTP/1.1 with Connection:
	 * close, and sets no timeouts of its own.
	 */
	public static String HttpPost(String url, List<NameValuePair> paramlist) {
		if(!CommonNetwork.IsNetworkConnected()) return "";
		Log.d("VIPS", "POST : " + url);
    	
    	InputStreamReader isr 	= null;
		BufferedReader br 		= null;
		String strResponse 		= "";
		DefaultHttpClient httpClient = null;
    	
        try
        {
            HttpPost httpRequest = new HttpPost(url);
            
            if(paramlist != null)
            {
            	UrlEncodedFormEntity requestHttpEntity = new UrlEncodedFormEntity(paramlist, "UTF-8");
                httpRequest.setEntity(requestHttpEntity);
            }
            httpRequest.addHeader("Connection", "close");            
            
	    	HttpParams params = new BasicHttpParams();
	    	params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
	    	httpClient = new DefaultHttpClient(params);

	    	// 통신
	    	HttpResponse httpResponse = httpClient.execute(httpRequest);
			Log.d("VIPS", "HttpPost StatusCode = " + httpResponse.getStatusLine().getStatusCode());
			// The body is read whatever the status code, so an error response is returned like a
			// success; the status is only logged.
			isr 			= new InputStreamReader(httpResponse.getEntity().getContent());
			// Decodes with the platform default charset, while the GET path uses UTF-8.
			br 				= new BufferedReader(isr, 16 * 1024);
			String strLine 	= "";
			
			while ((strLine = br.readLine()) != null)
			{
				// Line endings become a single newline, and one is added after the last line too,
				// e.g. two lines separated by CRLF come back as each line followed by a newline.
				strResponse = strResponse + strLine + "\n";
			}
			
			isr.close();
			isr = null;
			br.close();
			br = null;
			
			httpClient.clearRequestInterceptors();
			httpClient.clearResponseInterceptors();
			
			return strResponse;
        }
        catch(Exception e)
        {
			// Closes whatever was opened before the failure; execution then falls through to the
			// warning and returns "".
			if(isr != null) try { isr.close(); } catch(Exception objError) {}
			if(br != null) try { br.close(); } catch(Exception objError) {}
			if(httpClient != null) {
				httpClient.clearRequestInterceptors();
				httpClient.clearResponseInterceptors();
			}

        }
        // Reached only after an exception, since the success path returns above.
        Log.w("VIPS", "Http Fail : " + url);
        return "";
	}

}
