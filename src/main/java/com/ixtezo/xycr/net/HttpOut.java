/*
 * Base for objects that fill themselves from a JSON object, throwing JSONException on bad input.
 */
package com.ixtezo.xycr.net;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpOut {
	public abstract void parseData(JSONObject obj)  throws JSONException ;
}
