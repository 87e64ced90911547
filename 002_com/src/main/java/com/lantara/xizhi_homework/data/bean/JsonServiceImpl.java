/*
 * Adapts Gson to ARouter's SerializationService and is registered under the route path shown.
 * Every conversion goes through one shared Gson instance. init creates it, and checkJson creates
 * it on first use if init has not run yet.
 */
package com.lantara.xizhi_homework.data.bean;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Context;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.google.gson.Gson;

import java.lang.reflect.Type;

@Route(path = "/xizhiaihomework/json")
public class JsonServiceImpl implements SerializationService {
    private Gson mGson;
    @Override
    public void init(Context context) {
        mGson = new Gson();
    }

    public <T> T json2Object(String text, Class<T> clazz) {
        checkJson();
        return mGson.fromJson(text, clazz);
    }

    public String object2Json(Object instance) {
        checkJson();
        return mGson.toJson(instance);
    }

    /**
     * This overload takes a reflect Type rather than a Class, so Gson can decode parameterised
     * types such as lists.
     */
    @Override
    public <T> T parseObject(String input, Type clazz) {
        checkJson();
        return mGson.fromJson(input, clazz);
    }
    /**
     * Lazily creates the Gson instance so the conversion methods do not fail when called before
     * init.
     */
    public void checkJson() {
        if (mGson == null) {
            mGson = new Gson();
        }
    }
}
