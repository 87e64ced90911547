/*
 * Reads a push message as a JSON string from the extra_name_push_msg intent extra and acts only on
 * messages whose msgType is Log-Service. A GetLog request supplies a yyyy-MM-dd date and a
 * pipe-separated appId list in msgBody.msgValue. The service then posts
 * AdminLogic.ACTION_UPLOAD_LOG with the parsed Date and that list. Malformed JSON or a date that
 * fails to parse is printed and nothing is posted.
 */
package com.renvivex.eclass.client.service;

import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.renvivex.clvlib.core.Action;
import com.renvivex.eclass.client.logic.AdminLogic;
import com.renvivex.log.loglib.FLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHandleService extends CLVBaseService {
  private static final String tag = PushHandleService.class.getSimpleName();
  private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A null intent becomes an empty message, which the isEmpty check skips.
    String msg = intent == null ? "" : intent.getStringExtra("extra_name_push_msg");
    if (!TextUtils.isEmpty(msg)) {
      try {
        JSONObject json = new JSONObject(msg);
        String msgType = json.optString("msgType");
        if ("Log-Service".equals(msgType)) {
          handleLogUploadMessage(json);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * 处理推送过来的上传日志请求
   */
  private void handleLogUploadMessage(JSONObject json) {
    JSONObject msgBody = json.optJSONObject("msgBody");
    if (msgBody != null) {
      String msgKey = msgBody.optString("msgKey");
      JSONObject msgValue = msgBody.optJSONObject("msgValue");

      FLog.info(tag, "Request log upload with type: " + msgKey + ", data: " + msgValue);

      if ("GetLog".equals(msgKey)) {

        String date = "";
        List<String> appIds = new ArrayList<>();
        if (msgValue != null) {
          date = msgValue.optString("date");
          String appIdStr = msgValue.optString("appId");
          // Splits on a literal pipe: "a|b" gives [a, b], while a missing appId gives a
          // one-element list holding an empty string.
          appIds = Arrays.asList(appIdStr.split("\\|"));
        }

        try {
          // A missing msgValue leaves date empty, so parsing throws and no upload is posted.
          Date uploadDate = dateFormat.parse(date);
          postAction(new Action(AdminLogic.ACTION_UPLOAD_LOG), uploadDate, appIds);
        } catch (ParseException e) {
          e.printStackTrace();
        }
        FLog.info(tag, "date: " + date);
      }
    }
  }
}
