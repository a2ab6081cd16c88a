/*
 * Describes one HTTP request (a base URL plus a method name, with form fields and files) and turns
 * its JSON response into a typed result through the subclass's parseData. That result, or an error
 * text, goes to an optional ActionListener. HttpClient reads getUrl and getParam and calls
 * onSuccess or onFailure back.
 */
package com.ixtezo.xycr.net;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpIn<T> {

    public interface ActionListener<T> {

        void onSuccess(T responseData);

        void onFailure(String errInfo, JSONObject response);
    }

    private boolean paramSwitch = true;
    private ActionListener<T> listener;
    private String methodName;
    private RequestParams params = new RequestParams();
    private Map<String, String> paraArray = new HashMap<>();

    /**
     * Read once at class load; SockCore takes the part before any ':' as its socket host.
     */
    public static final String SERVER = System.getProperty("xycr.server", "203.0.113.29");
    public static final String WX = System.getProperty("xycr.wx", "https://api.weixin.qq.com");

    /**
     * Default endpoint; getUrl appends the method name, e.g. base + "login".
     */
    private String baseUrl = "http://" + SERVER + "/super/";

    protected int type = 0;

    public void setActionListener( ActionListener<T> listener ) {
        this.listener = listener;
    }

    public void setMethodName( String methodName ) {
        this.methodName = methodName;
    }

    public void addData( String key, Object value, boolean isMust ) {
        params.put( key, value );
    }

    public void setType( int type ) {
        this.type = type;
    }

    protected abstract T parseData( JSONObject response ) throws JSONException;

    public void addData( String key, File file, boolean isMust ) {
        // If the file cannot be opened, the error is printed and the key is left out, so the
        // request goes on without it.
        try {
            params.put( key, file );
        }
        catch ( FileNotFoundException e ) {
            e.printStackTrace();
        }
    }

    public void addData( String key, File[] fileArray, boolean isMust ) {
        try {
            params.put( key, fileArray );
        }
        catch ( FileNotFoundException e ) {
            e.printStackTrace();
        }
    }

    /**
     * A full URL replaces base and method and disables parameters, so getParam returns null; call
     * it after setMethodName, since a later setMethodName is appended to this URL.
     */
    public void setUrl( String url ) {
        this.baseUrl = url;
        methodName = "";
        paramSwitch = false;
    }

    public String getUrl() {
        return baseUrl + methodName;
    }

    public RequestParams getParam() {
        return paramSwitch ? params : null;
    }

    /**
     * parseData runs even with no listener; its JSONException goes back to the caller.
     */
    public void onSuccess( JSONObject response ) throws JSONException {
        T result = parseData( response );
        if ( listener != null ) {
            listener.onSuccess( result );
        }
    }

    public void onFailure( String defaultErrInfo, JSONObject jsonObject ) {
        if ( listener != null ) {
            listener.onFailure( defaultErrInfo, jsonObject );
        }
    }

}
