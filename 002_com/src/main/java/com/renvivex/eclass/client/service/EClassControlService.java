/*
 * Runs the foreground service that carries a student device's classroom session from login to
 * teardown. onCreate posts the first status notification, subscribes actionCallback to the
 * connection and classroom actions, and replays the stored login through onTokenChanged.
 * handleAction then walks the connection chain (class query, discovered class, Wi-Fi, server,
 * heartbeat) by posting the next action when each step's result arrives. The token, the discovered
 * ReceiverInfo and the connected flag are shared across these steps. Every failure, logout and
 * token change goes through disconnectAll. Each state change is shown both in the notification
 * with id 123 and in the connected broadcast.
 */
package com.renvivex.eclass.client.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.observer.ActionCallback;
import com.renvivex.eclass.client.EClassModule;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.controller.ScreenOnController;
import com.renvivex.eclass.client.display.ExperimentContentViewDisplay;
import com.renvivex.eclass.client.display.GroupCooperationDisplay;
import com.renvivex.eclass.client.display.QuizViewDisplay;
import com.renvivex.eclass.client.display.ScreenBroadcastDisplay;
import com.renvivex.eclass.client.display.ViewPointDisplay;
import com.renvivex.eclass.client.helper.DisplayContextHelper;
import com.renvivex.eclass.client.helper.HttpHelper;
import com.renvivex.eclass.client.helper.UserHelper;
import com.renvivex.eclass.client.logic.ConnectLogic;
import com.renvivex.eclass.client.logic.ExperimentDataLogic;
import com.renvivex.eclass.client.logic.HeartBeatLogic;
import com.renvivex.eclass.client.logic.LockScreenLogic;
import com.renvivex.eclass.client.logic.MirrorLogic;
import com.renvivex.eclass.client.logic.QuizLogic;
import com.renvivex.eclass.client.logic.RemoteControlLogic;
import com.renvivex.eclass.client.logic.TakePhotoLogic;
import com.renvivex.eclass.client.logic.TopLockScreenLogic;
import com.renvivex.eclass.client.model.Experiment;
import com.renvivex.eclass.client.model.broadcast.ScreenBroadcast;
import com.renvivex.eclass.studentzone.repository.model.FridayDataInfo;
import com.renvivex.eclass.client.model.http.ReceiverInfo;
import com.renvivex.eclass.client.model.http.UserInfo;
import com.renvivex.eclass.client.model.message.quiz.CommitCourseResRequest;
import com.renvivex.eclass.client.socket.CommandClient;
import com.renvivex.eclass.client.utils.DialogUtils;
import com.renvivex.eclass.client.utils.FridayUtil;
import com.renvivex.eclass.client.utils.SystemUtil;
import com.renvivex.eclass.client.utils.ledutils.LedController;
import com.renvivex.eclass.login.LoginHelper;
import com.renvivex.eclass.login.listeners.IUserTokenChangeListener;
import com.renvivex.library.push.RenvivexPushInterface;
import com.renvivex.log.loglib.FLog;

import org.json.JSONObject;

public class EClassControlService extends CLVBaseService implements IUserTokenChangeListener {

  private static final String logTag = "EClassControlService";
  /**
   * Set true only after a successful server connection and cleared by every teardown path;
   * onStartCommand rebroadcasts its current value.
   */
  private boolean connected;
  /**
   * Taken from the start intent's on_boot extra; consumed and reset to false the first time
   * onTokenChanged runs without a token.
   */
  private boolean onBoot;
  private Gson gson;
  /**
   * Token from the last onTokenChanged; while it is non-null, a closed connection or heartbeat
   * timeout starts a new class query instead of staying offline.
   */
  private String token;
  /**
   * Class found by the last discovery; the ACTION_WIFI_CONNECTED step reads this field, so
   * discovery must have happened first.
   */
  private ReceiverInfo receiverInfo;
  private NotificationManager notificationManager;

  private ScreenOnController screenOnController;

  /**
   * On API 26 and above the service is started with startForegroundService, which obliges it to
   * call startForeground shortly after; onCreate does that through startForegroundNotification
   * before its other setup.
   */
  public static void startControlService(Context context) {
    Intent intent = new Intent(context, EClassControlService.class);
    if (android.os.Build.VERSION.SDK_INT >= 26) {
      context.startForegroundService(intent);
    } else {
      context.startService(intent);
    }
  }

  public EClassControlService() {
    gson = new Gson();
  }

  @Override
  public void onCreate() {
    super.onCreate();
    FLog.info(logTag, "start service");
    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    // Placed before the rest of setup so the foreground promise from startControlService is kept
    // even if later steps are slow.
    startForegroundNotification();
    registerActions();
    postAction(new Action(TakePhotoLogic.ACTION_REQUEST_INIT_IMAGE_LIST));
    screenOnController = new ScreenOnController(this);
    screenOnController.start();
    addOverlayView();
    // Registering before the stored info is read means any later login or logout also reaches
    // onTokenChanged.
    LoginHelper.getInstance().addTokenChangeListener(this);

    String userInfoJson = LoginHelper.getInstance().getUserInfo();

    // The stored info is parsed only for its token; if it is missing, not JSON or lacks "token",
    // the exception is printed and the service stays in the not-logged-in state of the first
    // notification.
    try {
      JSONObject json = new JSONObject(userInfoJson);
      String token = json.getString("token");
      // Passing the whole JSON lets onTokenChanged rebuild the session locally instead of querying
      // user info again.
      onTokenChanged(token, userInfoJson);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A START_STICKY restart can deliver a null intent, in which case onBoot keeps its previous
    // value.
    if (intent != null) {
      onBoot = intent.getBooleanExtra("on_boot", false);
    }
    // Re-announces the current state on every start, so a listener started later learns it without
    // waiting for a change.
    broadcastConnected(connected);
    super.onStartCommand(intent, flags, startId);
    return START_STICKY;
  }

  private android.app.Notification createStatusNotification(int resId) {
    FLog.info(logTag, "update notification: " + getString(resId));
    return buildNotification(resId);
  }

  /**
   * Uses the same channel id that startForegroundNotification creates, which API 26+ requires for
   * the notification to be shown.
   */
  private android.app.Notification buildNotification(int resId) {
    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
    notificationBuilder
        .setSmallIcon(R.drawable.status_bar_icon)
        .setChannelId("com.renvivex.easiclass")
        .setContentTitle((CharSequence) getString(R.string.app_name))
        .setContentText(getString(resId));
    return notificationBuilder.build();
  }

  @Override
  public void onDestroy() {
    unregisterActions();
    screenOnController.stop();
    connected = false;
    // Listeners are told the link is gone here directly, since disconnectAll is not called on
    // destroy.
    broadcastConnected(false);
    super.onDestroy();
  }

  private void registerActions() {
    // This list must match unregisterActions; an action added here but not there stays subscribed
    // after onDestroy.
    subscribeActions(actionCallback,
        ConnectLogic.ACTION_CLASS_DISCOVERED,
        ConnectLogic.ACTION_CONNECTING_SERVER_COMPLETE,
        ConnectLogic.ACTION_LOGOUT,
        ConnectLogic.ACTION_WIFI_CONNECTED,
        ConnectLogic.ACTION_SERVER_CONNECTION_CLOSED,
        ConnectLogic.ACTION_ACCESS_DENIED,
        QuizLogic.ACTION_ENTER,
        RemoteControlLogic.ACTION_UNLOCK_SCREEN,
        ConnectLogic.ACTION_START_MODULE,
        HeartBeatLogic.ACTION_TIMEOUT,
        ConnectLogic.ACTION_GET_USER_FRIDAY_INFO,
        ConnectLogic.ACTION_LOGOUT_FOR_KICK_OFF,
        ExperimentDataLogic.ACTION_ENTER,
        "ScreenBroadcastLogic_enter",
        "ExamLogic_receive",
        ConnectLogic.ACTION_GET_USER_INFO,
        "ViewPointLogic_start",
        "GroupCooperationLogic_start",
        ConnectLogic.ACTION_OFFLINE_CONNECT_ERROR
    );
  }

  private void unregisterActions() {
    unsubscribeActions(
        ConnectLogic.ACTION_CLASS_DISCOVERED,
        ConnectLogic.ACTION_CONNECTING_SERVER_COMPLETE,
        ConnectLogic.ACTION_LOGOUT,
        ConnectLogic.ACTION_WIFI_CONNECTED,
        ConnectLogic.ACTION_SERVER_CONNECTION_CLOSED,
        ConnectLogic.ACTION_ACCESS_DENIED,
        QuizLogic.ACTION_ENTER,
        RemoteControlLogic.ACTION_UNLOCK_SCREEN,
        ConnectLogic.ACTION_START_MODULE,
        ConnectLogic.ACTION_LOGOUT_FOR_KICK_OFF,
        HeartBeatLogic.ACTION_TIMEOUT,
        ConnectLogic.ACTION_GET_USER_FRIDAY_INFO,
        ExperimentDataLogic.ACTION_ENTER,
        "ScreenBroadcastLogic_enter",
        "ExamLogic_receive",
        ConnectLogic.ACTION_GET_USER_INFO,
        "ViewPointLogic_start",
        "GroupCooperationLogic_start",
        ConnectLogic.ACTION_OFFLINE_CONNECT_ERROR
    );
  }

  /**
   * Dispatches on the action name; datas holds positional arguments whose order and types are
   * fixed by whoever posts the action, so a mismatch throws a ClassCastException or index error
   * here. Unmatched actions are ignored.
   */
  private void handleAction(Action action, Object... datas) {
    // User info has arrived: show not-connected, reset the flag and start looking for the user's
    // class by user id.
    if (action.equals(ConnectLogic.ACTION_GET_USER_INFO)) {
      if (notificationManager != null) {
        notificationManager.notify(123, createStatusNotification(R.string.notification_msg_not_connected));
      }
      connected = false;
      broadcastConnected(false);
      postAction(new Action(ConnectLogic.ACTION_START_CLASS_QUERY), UserHelper.getInstance().getUserId());
    } else if (action.equals(ConnectLogic.ACTION_CLASS_DISCOVERED)) {
      // Also stores the class id in UserHelper before asking to join the class Wi-Fi with its SSID
      // and password.
      receiverInfo = (ReceiverInfo) datas[0];
      UserHelper.getInstance().setClassId(receiverInfo.getClassId());
      postAction(new Action(ConnectLogic.ACTION_CONNECT_TO_WIFI), receiverInfo.getSsid(), receiverInfo.getPassword());
    } else if (action.equals(ConnectLogic.ACTION_WIFI_CONNECTED)) {
      postAction(new Action(ConnectLogic.ACTION_CONNECT_SERVER), receiverInfo);
    } else if (action.equals(ConnectLogic.ACTION_CONNECTING_SERVER_COMPLETE)) {
      // A false result leaves connected false and posts nothing, so no retry starts from this
      // branch.
      boolean isSuccess = (boolean) datas[0];
      if (isSuccess) {
        connected = true;
        broadcastConnected(true);
        if (null != notificationManager) {
          notificationManager.notify(123, createStatusNotification(R.string.notification_msg_connected));
        }
        SystemUtil.applyConnectedState(this);
        SystemUtil.applyConnectedRestrictions(this);
        // The heartbeat starts only after a successful connect; its timeout comes back here as
        // HeartBeatLogic.ACTION_TIMEOUT.
        postAction(new Action(HeartBeatLogic.ACTION_START));
      }
    } else if (action.equals(ConnectLogic.ACTION_SERVER_CONNECTION_CLOSED)) {
      // Closure and heartbeat timeout both tear down and, while a token is held, restart from the
      // class query; after logout the token is null and reconnection stops.
      disconnectAll();
      if (token != null) {
        postAction(new Action(ConnectLogic.ACTION_START_CLASS_QUERY), UserHelper.getInstance().getUserId());
      }
    } else if (action.equals(ConnectLogic.ACTION_LOGOUT)) {
      // Logout only tears down and shows not-logged-in; no new class query is posted.
      disconnectAll();
      if (null != notificationManager) {
        notificationManager.notify(123, createStatusNotification(R.string.notification_msg_not_login));
      }
    } else if (action.equals(HeartBeatLogic.ACTION_TIMEOUT)) {
      disconnectAll();
      if (token != null) {
        postAction(new Action(ConnectLogic.ACTION_START_CLASS_QUERY), UserHelper.getInstance().getUserId());
      }
    } else if (action.equals(ConnectLogic.ACTION_GET_USER_FRIDAY_INFO)) {
      // Sets the reporting params first and then reinitialises the agent, the same order
      // restoreSessionFromJson uses.
      saveFridayInfo((FridayDataInfo) datas[0]);
      resetFridayUtil();
    } else if (action.equals(QuizLogic.ACTION_ENTER)) {
      // Each classroom activity wakes the screen before its display is started.
      SystemUtil.wakeUpScreen(this);
      // Payload order is mode, count, taskId, countdown.
      startQuiz((int) datas[0], (int) datas[1], (String) datas[2], (int) datas[3]);
    } else if (action.equals(ExperimentDataLogic.ACTION_ENTER)) {
      SystemUtil.wakeUpScreen(this);
      startExperiment((Experiment) datas[0]);
    } else if (action.equals("ScreenBroadcastLogic_enter")) {
      SystemUtil.wakeUpScreen(this);
      startScreenBroadcast((ScreenBroadcast) datas[0]);
    } else if (action.equals(RemoteControlLogic.ACTION_UNLOCK_SCREEN)) {
      SystemUtil.wakeUpScreen(this);
    } else if (action.equals(ConnectLogic.ACTION_ACCESS_DENIED)) {
      if (null != notificationManager) {
        notificationManager.notify(123, createStatusNotification(R.string.notification_msg_not_login));
      }
      disconnectAll();
    } else if (action.equals(ConnectLogic.ACTION_LOGOUT_FOR_KICK_OFF)) {

      // datas[0] is a string resource id, used both for this log text and for the kick-off dialog.
      FLog.info(logTag, "ACTION_LOGOUT_FOR_KICK_OFF: " + getString((int) datas[0]));

      disconnectAll();
      showKickOffDialog((int) datas[0]);
      FLog.info(logTag, "call logout");
      // Runs after the session is already torn down and the login screen is requested.
      LoginHelper.getInstance().notifyUserChanged();
    } else if (action.equals(ConnectLogic.ACTION_START_MODULE)) {
      // datas[0] is a complete Intent built by the poster and is started unchanged.
      startService((Intent) datas[0]);
    } else if (action.equals("ViewPointLogic_start")) {
      ViewPointDisplay.launch(this, ((String) datas[0]), ((String) datas[1]));
    } else if (action.equals("GroupCooperationLogic_start")) {
      GroupCooperationDisplay.start(this, (CommitCourseResRequest) datas[0]);
    }
  }

  /**
   * Passes the quiz parameters to QuizViewDisplay in a Bundle; the countDown argument is stored
   * under the lower-case key countdown. The display is started with the application context, not
   * the service.
   */
  private void startQuiz(int mode, int count, String taskId, int countDown) {
    FLog.info(logTag, "startQuiz: " + mode + ", " + count);
    Bundle data = new Bundle();
    data.putInt("mode", mode);
    data.putInt("count", count);
    data.putString("taskId", taskId);
    data.putInt("countdown", countDown);
    DisplayContextHelper.getInstance().startDisplay(EClassModule.getAppContext(), data, QuizViewDisplay.class);
  }

  private void startExperiment(Experiment experiment) {
    if (experiment == null) {
      return;
    }
    // The experiment reaches its display as its JSON string, not as an object.
    String mExperimentStr = experiment.getJsonString();
    Bundle data = new Bundle();
    data.putString("experimentStr", mExperimentStr);
    DisplayContextHelper.getInstance().startDisplay(EClassModule.getAppContext(), data, ExperimentContentViewDisplay.class);
  }

  private void startScreenBroadcast(ScreenBroadcast screenBroadcast) {
    if (null == screenBroadcast) {
      return;
    }
    Bundle data = new Bundle();
    // Both the address and the port go into the Bundle as strings.
    data.putString("ip", screenBroadcast.getScreenBroadcastIp());
    data.putString("port", screenBroadcast.getScreenBroadcastPort());
    DisplayContextHelper.getInstance().startDisplay(EClassModule.getAppContext(), data, ScreenBroadcastDisplay.class);
  }

  /**
   * Single teardown path: resets the flag, turns off the LED and broadcasts disconnected, then
   * posts stop requests for the heartbeat, screen locks, mirroring and screen broadcast, then
   * ACTION_SERVER_DISCONNECTED, which makes FlowViewBaseService overlays close themselves. It ends
   * by dropping the command socket and clearing SystemUtil state. Every step runs again even when
   * already disconnected, which onTokenChanged relies on.
   */
  private void disconnectAll() {
    connected = false;
    LedController.INSTANCE.closeEClassLed();
    broadcastConnected(false);
    postAction(new Action(HeartBeatLogic.ACTION_STOP));
    postAction(new Action(LockScreenLogic.ACTION_UNLOCK_SCREEN));
    postAction(new Action(TopLockScreenLogic.ACTION_LOCK_ON_TOP), false);
    postAction(new Action(MirrorLogic.ACTION_DISCONNECT));
    postAction(new Action(ConnectLogic.ACTION_SERVER_DISCONNECTED));
    postAction(new Action("ScreenBroadcastLogic_exit"));
    CommandClient.getInstance().disconnect();
    SystemUtil.clearConnectedState();
    SystemUtil.clearConnectedRestrictions();
  }

  /**
   * The same JSON string is parsed twice with Gson, as FridayDataInfo and as UserInfo, so it must
   * carry the fields of both. setUserInfo runs before the class query because the query's user id
   * is read back from UserHelper.
   */
  private void restoreSessionFromJson(String user) {
    FridayDataInfo fridayInfo = gson.fromJson(user, FridayDataInfo.class);
    saveFridayInfo(fridayInfo);
    resetFridayUtil();
    if (notificationManager != null) {
      notificationManager.notify(123, createStatusNotification(R.string.notification_msg_not_connected));
    }
    connected = false;
    broadcastConnected(false);
    UserInfo userInfo = gson.fromJson(user, UserInfo.class);
    UserHelper.getInstance().setUserInfo(userInfo);
    postAction(new Action(ConnectLogic.ACTION_START_CLASS_QUERY), UserHelper.getInstance().getUserId());
  }

  /**
   * Enables reporting for the user id and sets fixed config keys from the stored info;
   * software_version is always "1.0" here.
   */
  private void saveFridayInfo(FridayDataInfo fridayInfo) {
    FridayUtil.enableReporting(fridayInfo.getUserId());
    FridayUtil.setConfigParam("software_version", (Object) "1.0");
    FridayUtil.setConfigParam("classroom", (Object) fridayInfo.getClassroom());
    FridayUtil.setConfigParam("school", (Object) fridayInfo.getSchool());
    FridayUtil.setConfigParam("stage", (Object) fridayInfo.getStage());
    FridayUtil.setConfigParam("user_type", (Object) fridayInfo.getUserType());
    FridayUtil.setConfigParam("$province", (Object) fridayInfo.getProvince());
    FridayUtil.setConfigParam("$city", (Object) fridayInfo.getCity());
    FridayUtil.setConfigParam("$county", (Object) fridayInfo.getCountry());
    FridayUtil.setConfigParam("band_care", (Object) fridayInfo.getBindCare());
  }

  /**
   * Both callers run it right after saveFridayInfo, so initAgent runs after the user's params are
   * set.
   */
  private void resetFridayUtil() {
    FridayUtil.setChannel("");
    FridayUtil.initAgent(this);
  }

  /**
   * Sent through the application context with action com.renvivex.eclass.connected and a boolean
   * is_connected extra.
   */
  private void broadcastConnected(boolean connected) {
    Intent intent = new Intent("com.renvivex.eclass.connected");
    intent.putExtra("is_connected", connected);
    EClassModule.getAppContext().sendBroadcast(intent);
  }

  /**
   * Opens the login screen without the boot flag, then shows the notice text for the given
   * resource id.
   */
  private void showKickOffDialog(int resId) {
    launchLoginActivity(false);
    DialogUtils.INSTANCE.showNotice(this, resId);
  }

  /**
   * Started by intent action; FLAG_ACTIVITY_NEW_TASK is needed because the caller is a service,
   * not an Activity. A failure to start is caught and ignored.
   */
  private void launchLoginActivity(boolean onBoot) {
    FLog.info(logTag, "start login");
    Intent loginIntent = new Intent("com.renvivex.student.login");
    loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    loginIntent.putExtra("start_on_boot", onBoot);
    try {
      startActivity(loginIntent);
    } catch (Exception e) {
    }
  }

  /**
   * On API 26+ the channel must exist before startForeground posts into it. Id 123 is reused by
   * every later notify, so each status update replaces this notification instead of adding a new
   * one.
   */
  private void startForegroundNotification() {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      String channelId = "com.renvivex.easiclass";
      String channelName = "EasiClass";
      int importance = NotificationManager.IMPORTANCE_HIGH;
      NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
      mChannel.enableLights(true);
      mChannel.setShowBadge(true);
      mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
      notificationManager.createNotificationChannel(mChannel);
    }
    startForeground(123, createStatusNotification(R.string.notification_msg_not_login));
  }

  private void addOverlayView() {
    // On API 26+ only, attaches a 1 by 1 pixel, non-focusable view at the top-left corner through
    // WindowManager.
    if (android.os.Build.VERSION.SDK_INT >= 26) {
      View mView = new View(this);
      final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
      params.type = 2038;
      params.format = PixelFormat.RGBA_8888;
      int flags =
          WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
              | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
      params.flags = flags;
      params.dimAmount = 0.001f;
      params.gravity = Gravity.TOP | Gravity.LEFT;
      params.x = 0;
      params.y = 0;
      params.width = 1;
      params.height = 1;
      WindowManager windowManager = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
      windowManager.addView(mView, params);
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  /**
   * Runs for the stored login at creation and for every later change. It first tears the old
   * session down, then hands the token to HttpHelper and UserHelper. With a token it restores the
   * session from the given JSON, or queries user info when none is given, and registers push 500
   * ms later on the main looper. Without one it releases the command clients, opens login once
   * after a boot start, posts logout and notifies the login app.
   */
  @Override
  public void onTokenChanged(String token, String userInfo) {
    FLog.info(logTag, "onTokenResult: " + (token != null ? "received" : "null"));
    SystemUtil.wakeUpScreen(this);
    disconnectAll();
    this.token = token;
    HttpHelper.getInstance(this).setAuthToken(this.token);
    UserHelper.getInstance().setToken(this.token);
    if (this.token != null) {
      if (userInfo == null) {
        postAction(new Action(ConnectLogic.ACTION_QUERY_USER_INFO));
      } else {
        restoreSessionFromJson(userInfo);
      }

      new Handler(Looper.getMainLooper()).postDelayed(() -> {
        registerPush();
      }, 500);
    } else {
      CommandClient.getInstance().releaseClients();
      // onBoot is cleared after use, so only the first logged-out state after a boot start opens
      // the login screen.
      if (onBoot) {
        launchLoginActivity(true);
        onBoot = false;
      }
      postAction(new Action(ConnectLogic.ACTION_LOGOUT));
      Intent intent = new Intent("com.renvivex.eclass.studentlogin.NOT_CONNECT");
      // Setting the package limits delivery to that one app.
      intent.setPackage("com.renvivex.eclass.studentlogin");
      sendBroadcast(intent);
    }
  }

  private void registerPush() {
    RenvivexPushInterface.initialize(this);
  }

  @Override
  public void onTokenCleared() {
  }

  /**
   * Initialised as a field, before onCreate runs, so registerActions always subscribes a non-null
   * callback.
   */
  private ActionCallback actionCallback = new ActionCallback() {
    @Override
    public void callback(Action action, Object[] datas) {
      handleAction(action, datas);
    }
  };
}
