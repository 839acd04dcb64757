package com.dalvavex.obst.RequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the string fields of one request into a JSON object.
 */
public class RequestBuilder {

    private final JSONObject data = new JSONObject();

    public void addData(String key, String value) throws JSONException {
        data.put(key, value);
    }

    public String getPlainRequest() {
        return data.toString();
    }
}
