/*
 * Lifeline event whose finish() sets the duration to the current time minus startTime and which
 * adds the page name under "name". The protected constructor leaves code and session id null, so
 * both are left out of the JSON until set.
 */
package com.renvivex.fridayreport.internal.bean;

import com.renvivex.fridayreport.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PageViewEvent extends LifeLineEvent {


    String pageName;
    long startTime;


    public void finish() {

        duration = System.currentTimeMillis() - startTime;


    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObject = super.toJsonObject();
        try {
            jsonObject.put("name", pageName);
        } catch (JSONException e) {
            LogUtil.error("Parse json object exception", e);
        }
        return jsonObject;
    }


    protected PageViewEvent() {
        super(null, null, 0);
    }

}
