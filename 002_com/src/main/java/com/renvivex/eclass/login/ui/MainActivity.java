/*
 * Runs the login screen. It restores the saved account, checks the input, and passes code,
 * password and any captcha token to the shared LoginHelper, which reports back through
 * onTokenChanged and onRequestResult. handleLoginResult maps each result to a message code on
 * uiHandler, a main-looper handler that does every field reset, error display and toast, so
 * callbacks from other threads never touch views directly. The progress dialog shown on submit
 * closes after a failure, or on success one second later together with finish(). LoginHelper
 * listeners live from onCreate to onDestroy, and the network callback from onResume to onPause.
 */
package com.renvivex.eclass.login.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.renvivex.eclass.login.LoginHelper;
import com.renvivex.eclass.login.R;
import com.renvivex.eclass.login.listeners.IUserRequestCallback;
import com.renvivex.eclass.login.listeners.IUserTokenChangeListener;
import com.renvivex.eclass.login.model.ErrorMsg;
import com.renvivex.eclass.login.model.SharedUserInfo;
import com.renvivex.eclass.login.model.UserInfo;
import com.renvivex.eclass.login.ui.dialog.ProgressDialog;
import com.renvivex.eclass.login.ui.widget.UserCaptchaInputView;
import com.renvivex.eclass.login.ui.widget.UserLoginInputView;
import com.renvivex.eclass.login.ui.widget.UserPasswordInputView;
import com.renvivex.eclass.login.util.Constants;
import com.renvivex.eclass.login.util.SharedPreferenceUtils;
import com.renvivex.eclass.login.util.StringUtils;
import com.renvivex.eclass.login.util.SystemUtil;
import com.renvivex.eclass.login.util.ToastUtils;
import com.renvivex.log.loglib.FLog;

import me.jessyan.autosize.internal.CustomAdapt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for LoginHelper token and request events, captcha refresh taps and keyboard
 * actions; the two LoginHelper registrations made in onCreate are undone in onDestroy.
 */
public class MainActivity extends AppCompatActivity implements DialogInterface.OnCancelListener,
        IUserRequestCallback,
        IUserTokenChangeListener,
        UserCaptchaInputView.IRefreshListener,
        UserLoginInputView.IKeyboardDoneListener,
        CustomAdapt {
    private static final String TAG = "MainActivity";

    private UserLoginInputView codeInputView;
    private UserPasswordInputView passwordInputView;
    private UserCaptchaInputView captchaInputView;
    private View verifyContentView;

    private TextView wifiHintView;
    private View webviewLayout, titleView;
    private ProgressDialog progressDialog;
    private boolean isActive;

    private LoginHelper loginHelper;
    private String captchaToken;

    /**
     * Shows the Wi-Fi hint while no network satisfies the default request and hides it when one
     * becomes available; it is only active between registerNetworkCallback and
     * unregisterNetworkCallback.
     */
    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            // The callback may arrive off the main thread, so the visibility change is posted to
            // the view's UI thread rather than applied here.
            wifiHintView.post(new Runnable() {
                @Override
                public void run() {
                    wifiHintView.setVisibility(View.GONE);
                }
            });
            super.onAvailable(network);
        }

        @Override
        public void onLost(Network network) {
            wifiHintView.post(new Runnable() {
                @Override
                public void run() {
                    wifiHintView.setVisibility(View.VISIBLE);
                }
            });
            super.onLost(network);
        }
    };

    /**
     * Bound to the main looper so messages sent from handleLoginResult or onRequestResult on any
     * thread are handled where views may be touched; each what value is produced only by the send
     * calls in this class.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent only for result codes 0, 1 and 2; the progress dialog stays up for the
                // one-second delay because handleLoginResult returns before its own dismiss on
                // success.
                case 291: {
                    // 登录成功，稍后关闭页面
                    postDelayed(this::dismissAndFinish, 1000L);
                    break;
                }
                // Clears both fields and the stored password so a wrong account is not retried
                // with its old password; a new captcha is fetched only when the captcha row is
                // already shown, since the previous token was dropped after the failed login.
                case 292: {
                    codeInputView.setInput("");
                    passwordInputView.setInput("");
                    SharedPreferenceUtils.savePassword(MainActivity.this, "");
                    codeInputView.showError(R.string.login_code_error);
                    codeInputView.requestInputFocus();
                    if (captchaInputView.getVisibility() == View.VISIBLE) {
                        loginHelper.refreshUserCaptcha();
                    }
                    break;
                }
                // Unlike the account error, the account field is kept and only the password is
                // wiped, both on screen and in preferences.
                case 293: {
                    passwordInputView.setInput("");
                    SharedPreferenceUtils.savePassword(MainActivity.this, "");
                    passwordInputView.showError(R.string.login_password_error);
                    passwordInputView.requestInputFocus();
                    if (captchaInputView.getVisibility() == View.VISIBLE) {
                        loginHelper.refreshUserCaptcha();
                    }
                    break;
                }
                // Refreshes the captcha unconditionally, because each login call consumes
                // captchaToken and the next attempt needs the token that onRequestResult will
                // deliver.
                case 294: {
                    captchaInputView.setInput("");
                    captchaInputView.showError(R.string.login_captcha_error);
                    ToastUtils.showToastResId(MainActivity.this, R.string.login_captcha_error, Toast.LENGTH_SHORT);
                    captchaInputView.requestInputFocus();
                    loginHelper.refreshUserCaptcha();
                    break;
                }
                // Switches the password IME action to NEXT so Enter moves to the captcha via
                // onNext, and makes the captcha field's DONE submit via onDone; then requests the
                // first captcha image.
                case 295: {
                    // 显示验证码输入框
                    captchaInputView.setVisibility(View.VISIBLE);
                    passwordInputView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    captchaInputView.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    captchaInputView.setInput("");
                    captchaInputView.requestInputFocus();
                    captchaInputView.setKeyboardDoneListener(MainActivity.this);
                    loginHelper.refreshUserCaptcha();
                    break;
                }
                // msg.obj is the captcha string that onRequestResult received, handed unchanged to
                // the captcha view.
                case 296: {
                    String url = (String) msg.obj;
                    captchaInputView.setCaptchaImage(url);
                    break;
                }
                case 297: {
                    ToastUtils.showToastResId(MainActivity.this, R.string.toast_not_authorized, Toast.LENGTH_SHORT);
                    break;
                }
                case 298: {
                    ToastUtils.showToastResId(MainActivity.this, R.string.network_error, Toast.LENGTH_SHORT);
                    break;
                }
                // For 313 the object is the Integer result code, so showServerError falls back to
                // the generic server error; for 309 it is an ErrorMsg, or null when sent from
                // onTokenChanged.
                case 313:
                case 309: {
                    showServerError(msg.obj);
                    break;
                }
                case 310: {
                    ToastUtils.showToastResId(MainActivity.this, R.string.server_init_error, Toast.LENGTH_SHORT);
                    break;
                }
                case 311: {
                    ToastUtils.showToastResId(MainActivity.this, R.string.user_unauthorized_error, Toast.LENGTH_SHORT);
                    break;
                }
                case 312:
                    ToastUtils.showToastResId(MainActivity.this, R.string.server_password_init_error, Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
        }

        // Runs after the one-second delay queued for a successful login, closing the dialog before
        // the activity finishes.
        private void dismissAndFinish() {
            dismissProgressDialog();
            finish();
        }
    };

    /**
     * Shows the server message with its status appended, e.g. message "Locked" with status 403
     * becomes "Locked(403)"; a non-ErrorMsg argument or an empty message yields the generic server
     * error text.
     */
    private void showServerError(Object param) {
        if (param instanceof ErrorMsg) {
            ErrorMsg errorMsg = (ErrorMsg) param;
            if (!TextUtils.isEmpty(errorMsg.getMessage())) {
                ToastUtils.showToastText(MainActivity.this, errorMsg.getMessage() + "(" + errorMsg.getStatus() + ")", Toast.LENGTH_SHORT);
                return;
            }
        }
        ToastUtils.showToastText(MainActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT);
    }

    /**
     * Static and taking the activity as a parameter, so the listener holds only the activity it
     * was given; it reapplies the flags on every system UI visibility change, in case the flags
     * were reset.
     */
    public static void enterImmersiveMode(Activity activity) {
        applySystemUiFlags(activity);
        activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        applySystemUiFlags(activity);
                    }
                });
    }

    /**
     * Only on API 21 and later, where the window bar-colour setters exist. The layout flags let
     * content draw beneath the status and navigation bars, which is why initViews offsets the
     * content by the status bar height.
     */
    private static void applySystemUiFlags(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    |View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // A colour value of 0 is fully transparent, letting the layout behind the bars show
            // through.
            activity.getWindow().setNavigationBarColor(0);
            activity.getWindow().setStatusBarColor(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialised before initViews, which reads status bar height, screen size and version
        // name through SystemUtil.
        SystemUtil.init(getApplicationContext());
        enterImmersiveMode(this);

        setContentView(R.layout.login_activity_main);
        initViews();
        // Runs after initLoginInputs has restored the saved password, so the password field always
        // starts empty; only the account code survives from preferences.
        passwordInputView.setInput("");

        loginHelper = LoginHelper.getInstance();
        // Registers this activity for token changes and request results; onDestroy removes both so
        // the singleton helper does not call into a destroyed activity.
        loginHelper.addTokenChangeListener(this);
        loginHelper.setUserRequestCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume and unregistered in onPause, so the hint only tracks
        // connectivity while the screen is in the foreground.
        registerNetworkCallback();
    }

    @Override
    protected void onPause() {
        unregisterNetworkCallback();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // If the agreement or privacy overlay is open, Back closes it and loads a blank page in
        // its place instead of leaving the activity.
        if (webviewLayout.getVisibility() == View.VISIBLE) {
            webviewLayout.setVisibility(View.GONE);
            ((WebView)findViewById(R.id.copy_webview)).loadUrl("about:blank");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        Log.e("test", "finish: " + Log.getStackTraceString(new NullPointerException()));
    }

    @SuppressLint("SetTextI18n")
    private void initViews() {
        // Pushes the content below the status bar, since the immersive flags let the layout extend
        // under it.
        int statusBarHeight = SystemUtil.getStatusBarHeight(this);
        View contentView = findViewById(R.id.content_layout);
        RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        contentLayoutParams.topMargin = statusBarHeight;
        contentView.setLayoutParams(contentLayoutParams);

        titleView = findViewById(R.id.tv_login_title);

        initLoginInputs();

        ((TextView) findViewById(R.id.tv_version)).setText("v" + SystemUtil.getVersionName(this));
        wifiHintView = findViewById(R.id.tv_wifi_hint);

        webviewLayout = findViewById(R.id.copy_webview_layout);
        WebView webView = findViewById(R.id.copy_webview);
        RelativeLayout.LayoutParams webviewLayoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        // Sizes the embedded page to three quarters of the screen in each direction, e.g. a
        // 1080x1920 screen gives 810x1440 (multiplied before the integer division).
        webviewLayoutParams.width = SystemUtil.getScreenWidth() * 3 / 4;
        webviewLayoutParams.height = (SystemUtil.getScreenHeight() * 3 / 4);
        webView.setLayoutParams(webviewLayoutParams);
        // Both links reuse the same WebView and overlay; the overlay is hidden again only through
        // onBackPressed.
        findViewById(R.id.tv_soft_ware_service).setOnClickListener(v -> openAgreementPage(webView, v));
        findViewById(R.id.tv_soft_ware_private).setOnClickListener(v -> openPrivacyPage(webView, v));
    }

    private void openAgreementPage(WebView webView, View v) {
        webView.loadUrl("https://class.example/law");
        webviewLayout.setVisibility(View.VISIBLE);
    }

    private void openPrivacyPage(WebView webView, View v) {
        webView.loadUrl("https://class.example/privacy");
        webviewLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Any failure, including a missing service or an API below 21, is logged and ignored, so the
     * Wi-Fi hint simply stops updating.
     */
    private void registerNetworkCallback() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    connectivityManager.requestNetwork(new NetworkRequest.Builder().build(), networkCallback);
                }
            }
        } catch (Exception e) {
            FLog.error(TAG, e.toString());
        }
    }

    /**
     * The exception guard also covers unregistering a callback that was never registered, e.g.
     * when registration failed in onResume.
     */
    private void unregisterNetworkCallback() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                }
            }
        } catch (Exception e) {
            FLog.error(TAG, e.toString());
        }
    }


    private void initLoginInputs() {
        verifyContentView = findViewById(R.id.login_verify_content);
        codeInputView = findViewById(R.id.user_code_input_view);
        codeInputView.setHintText(R.string.login_code_hint);
        codeInputView.setImageRes(R.mipmap.ic_input_account);

        passwordInputView = findViewById(R.id.user_password_input_view);
        passwordInputView.setHintText(R.string.login_password_hint);
        passwordInputView.setImageRes(R.mipmap.ic_input_password);
        passwordInputView.setKeyboardDoneListener(this);

        // Prefills the account and password saved by verifyPassword on the previous attempt;
        // onCreate then clears the password field again.
        codeInputView.setInput(SharedPreferenceUtils.getUsername(this));
        passwordInputView.setInput(SharedPreferenceUtils.getPassword(this));

        captchaInputView = findViewById(R.id.user_captcha_input_view);
        captchaInputView.setHintText(R.string.login_captcha_hint);
        captchaInputView.setImageRes(R.mipmap.ic_captcha);
        // Refresh taps on the captcha view reach onRefresh, which asks LoginHelper for a new
        // captcha.
        captchaInputView.setRefreshListener(this);
    }

    @Override
    protected void onDestroy() {
        isActive = false;
        // Undoes both LoginHelper registrations from onCreate; the request callback is reset to
        // null rather than removed from a list.
        loginHelper.removeTokenChangeListener(this);
        loginHelper.setUserRequestCallback(null);
        super.onDestroy();
    }

    /**
     * Checks connectivity first, then an empty account, then an empty password, stopping at the
     * first problem and focusing the offending field; only a complete form shows the dialog and
     * starts the login.
     */
    public void verifyPassword(View v) {
        if (!SystemUtil.isNetworkAvailable(this)) {
            ToastUtils.showToastResId(MainActivity.this, R.string.network_unavailable, Toast.LENGTH_SHORT);
            return;
        }
        String code = codeInputView.getInputText();
        String password = passwordInputView.getInputText();
        if (TextUtils.isEmpty(code)) {
            codeInputView.showError(R.string.login_code_empty);
            codeInputView.requestInputFocus();
        } else if (TextUtils.isEmpty(password)) {
            passwordInputView.showError(R.string.login_password_empty);
            passwordInputView.requestInputFocus();
        } else {
            showProgressDialog(R.string.login_ongoing);
            SystemUtil.hideKeyboard(this);
            // Account and password are saved before the result is known; the failure handlers
            // clear the stored password again.
            SharedPreferenceUtils.saveUsername(this, code);
            SharedPreferenceUtils.savePassword(this, password);
            // The captcha text is read even while the captcha row is hidden, in which case it is
            // whatever the field holds, normally empty.
            loginHelper.login(code, password, captchaToken, captchaInputView.getInputText());
            // Each token is sent at most once; a new one only arrives through onRequestResult
            // after a captcha refresh.
            captchaToken = null;
        }
    }

    public void hideKeyboard(View v) {
        SystemUtil.hideKeyboard(this);
    }

    @Override
    public void onDone() {
        // The View argument is unused by verifyPassword, so null is passed for keyboard-triggered
        // submits.
        verifyPassword(null);
    }

    @Override
    public void onNext() {
        // Only moves focus when the captcha row is shown, which case 295 sets up together with the
        // NEXT action.
        if (captchaInputView.getVisibility() == View.VISIBLE) {
            captchaInputView.requestInputFocus();
        }
    }

    /**
     * Translates a LoginHelper result code into a uiHandler message so that all view work happens
     * on the main thread. Success codes return early and leave the progress dialog to the delayed
     * finish; every other path, including the silent -2, falls through to the dismiss at the end.
     */
    public void handleLoginResult(int loginResultCode, String responseError, UserInfo userInfo) {
        switch (loginResultCode) {
            case 0:
            case 1:
            // The user info is attached to the message, though the 291 handler only schedules the
            // close.
            case 2: {//---------登录成功
                Message message = uiHandler.obtainMessage(291);
                message.obj = userInfo;
                uiHandler.sendMessage(message);
                return;
            }
            case Constants.CODE_USER_NOT_EXIST: {//------------------------编码错误
                uiHandler.sendEmptyMessage(292);
                break;
            }
            case Constants.CODE_PASSWORD_ERROR: {//----------------------密码错误
                uiHandler.sendEmptyMessage(293);
                break;
            }
            case Constants.CODE_CAPTCHA_ERROR: {//-----------------------验证码错误
                uiHandler.sendEmptyMessage(294);
                break;
            }
            case Constants.CODE_NEED_CAPTCHA: {//--------------需要输入验证码
                uiHandler.sendEmptyMessage(295);
                break;
            }
            // Sends the Integer code as the message object, so showServerError prints the generic
            // server error.
            case -6: {
                Message message = uiHandler.obtainMessage(313);
                message.obj = loginResultCode;
                uiHandler.sendMessage(message);
                break;
            }
            case Constants.CODE_NOT_AUTHORIZE: {
                uiHandler.sendEmptyMessage(297);
                break;
            }
            // Produces no message or toast, only the dialog dismiss after the switch.
            case -2: {
                break;
            }
            case -1: {//------------------------网络错误
                uiHandler.sendEmptyMessage(298);
                break;
            }
            case Constants.CODE_USER_NOT_AUTHORIZED: {
                uiHandler.sendEmptyMessage(311);
                break;
            }
            case Constants.CODE_WEI_YUN_INIT_ERROR: {
                uiHandler.sendEmptyMessage(310);
                break;
            }
            case Constants.CODE_WEI_YUN_PWD_ERROR: {
                uiHandler.sendEmptyMessage(312);
                break;
            }
            // Any unlisted code is treated as a server error whose JSON body may carry a message
            // and status for the toast.
            default: { //----------------------------------------------其他错误
                ErrorMsg errorMsg;
                try {
                    errorMsg = new Gson().fromJson(responseError, ErrorMsg.class);
                } catch (Exception e) {
                    FLog.error(TAG, e.getMessage());
                    // If parsing throws, the fallback has an empty message, which showServerError
                    // turns into the generic server error text.
                    errorMsg = new ErrorMsg(loginResultCode, 0, "");
                }
                Message parseErrorMsg = uiHandler.obtainMessage(309, errorMsg);
                uiHandler.sendMessage(parseErrorMsg);
                break;
            }
        }
        // Runs on the calling thread rather than through uiHandler, and is skipped for the success
        // codes.
        dismissProgressDialog();
    }

    private void showProgressDialog(int messageRes) {
        // A new dialog is created on every call and the field keeps only the latest, so
        // dismissProgressDialog can close only that one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(messageRes);
        progressDialog.setOnCancelListener(this);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        // Null until the first submit; dismissing before any login is a no-op.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        //do nothing
    }

    @Override
    public void onRefresh() {
        // The new captcha arrives asynchronously through onRequestResult.
        loginHelper.refreshUserCaptcha();
    }

    @Override
    public void onRequestResult(String token, String captcha) {
        // Stored for the next verifyPassword, which sends it once and clears it.
        captchaToken = token;
        Message message = uiHandler.obtainMessage(296);
        message.obj = captcha;
        uiHandler.sendMessage(message);
    }

    /**
     * Called by LoginHelper with a token on success, or a null token plus the raw response on
     * failure; it records the login state, forwards a result code to handleLoginResult and
     * persists the token.
     */
    @Override
    public void onTokenChanged(String token, String response) {
        //拿到响应结果，解析用户信息
        if (token == null) {
            // With neither a token nor a response there is nothing to report, and returning here
            // also skips saving the token.
            if (response == null) {
                return;
            }
            // A null token marks the user as logged out before the failure is handled; an empty
            // response goes straight to saving the null token with no message shown.
            SharedPreferenceUtils.setLoginState(0);
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    int code = responseJson.getInt("code");
                    // Only the numeric "code" field is used, and the fixed "error" text makes the
                    // default branch fall back to the generic server error.
                    handleLoginResult(code, "error", null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response that is not JSON or lacks an integer "code" shows the generic
                    // server error and closes the dialog directly, since handleLoginResult is
                    // never reached.
                    uiHandler.sendEmptyMessage(309);
                    dismissProgressDialog();
                }
            }
        } else {
            // On success the response is parsed as SharedUserInfo; its auth value is saved before
            // result code 0 is reported, which starts the delayed close.
            SharedUserInfo sharedUserInfo = new Gson().fromJson(response, SharedUserInfo.class);
            SharedPreferenceUtils.saveAuth(this, sharedUserInfo.getAuth());
            handleLoginResult(0, "login success", sharedUserInfo.buildUserInfo());
        }

        // Reached on every path except the early return, so failures save a null token.
        SharedPreferenceUtils.saveToken(this, token);
    }

    @Override
    public void onTokenCleared() {
        //nothing
    }

    @Override
    public float getSizeInDp() {
        // Design size for the CustomAdapt screen adaptation: 800 dp along the screen height,
        // because isBaseOnWidth returns false.
        return 800;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }
}
