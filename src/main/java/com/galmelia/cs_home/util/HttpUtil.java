/*
 * Static wrappers around one shared AsyncHttpClient that build request URLs and pass the given
 * response handler to the library. Requests use one of three URL forms: the fixed BASE_URL video
 * API, an httpapi.asp command URL on a given host, or a cgi-bin script on port 8088 of a given
 * host. The cgi-bin form can take a query string built from a map. Every call returns at once, and
 * results arrive through the handler.
 */
package com.galmelia.cs_home.util;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

public class HttpUtil {
	/**
	 * Built once, when the class loads.
	 */
	private static final String BASE_URL = "http://"+URLs.host("203.0.113.10")+":8081/api/video/";

	/**
	 * Shared by every request, so the timeout and any change made through getClient apply to all
	 * calls.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

    static {
        // Sets a 10000 ms timeout on the shared client.
        client.setTimeout(10000);
    }

    public static void get(String url, TextHttpResponseHandler res){
        client.get(getAbsoluteUrl(url), res);
    }
    
    public static void get(String ip,String url, TextHttpResponseHandler res){
    	Log.d("path", "Url : "+getAbsoluteUrl(ip, url));
        client.get(getAbsoluteUrl(ip, url), res);
    }
    
    public static void get(String ip,String url,String command, TextHttpResponseHandler res){
    	Log.d("path", "Url : "+getAbsoluteUrl(ip, url,command));
        client.get(getAbsoluteUrl(ip, url,command), res);
    }

    /**
     * The raw map's keys must be Strings, or the key loop in _MakeURL throws ClassCastException.
     */
    public static void get(String ip,String url,HashMap cansu, TextHttpResponseHandler res){
    	String newUrl = _MakeURL(cansu);
    	Log.d("path", "newUrl : "+newUrl);
    	Log.d("path", "Url : "+getAbsoluteUrl(ip, url,newUrl));
        client.get(getAbsoluteUrl(ip, url,newUrl), res);
    }
    
    public static void getData(String url,String cansu, TextHttpResponseHandler res){
    	// The URL and the suffix are joined as they are, without BASE_URL.
    	Log.d("path", "Url : "+url+cansu);
        client.get(url+cansu, res);
    }
    
    public static void get(String url, RequestParams params, TextHttpResponseHandler res){
        client.get(getAbsoluteUrl(url), params, res);
    }

    public static void post(String url, RequestParams params, TextHttpResponseHandler res){
        client.post(getAbsoluteUrl(url), params, res);
    }

    public static void get(String url, JsonHttpResponseHandler res){
        client.get(getAbsoluteUrl(url), res);
    }

    public static void get(String url, RequestParams params, JsonHttpResponseHandler res){
        client.get(getAbsoluteUrl(url), params, res);
    }
    
    public static void get(String url, BinaryHttpResponseHandler bHandler){
    	client.get(getAbsoluteUrl(url), bHandler);
    }
    
    public static  AsyncHttpClient getClient(){
    	return client;
    }
    private static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }
    
    private static String getAbsoluteUrl(String ip,String relativeUrl) {
        return "http://" + ip +"/httpapi.asp?command=" + relativeUrl;
    }

    private static String getAbsoluteUrl(String ip,String relativeUrl,String command) {
        return "http://" + ip +":8088/cgi-bin/"+ relativeUrl+".cgi" + command ;
    }

    private static String _MakeURL(Map<String, Object> params)
    {
        StringBuilder url = new StringBuilder();
        // The builder is new and empty, so '?' is always added.
        if (url.indexOf("?") < 0)
            url.append('?');

        for (String name : params.keySet())
        {
            url.append('&');
            url.append(name);
            url.append('=');
            url.append(String.valueOf(params.get(name)));
        }

        // Pairs follow the HashMap's iteration order; {a=1, b=2} gives "?&a=1&b=2", which becomes
        // "?a=1&b=2", and an empty map gives "?".
        return url.toString().replace("?&", "?");
    }
}
