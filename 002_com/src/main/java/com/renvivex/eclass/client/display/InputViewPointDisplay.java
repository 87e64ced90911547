/*
 * Collects one text entry for an item identified by a position and a uuid. start() puts both and
 * the old text in a Bundle, records the caller's class in static lastDisplayClass for
 * getDisplayClass, and launches through DisplayContextHelper. With an Activity context, it shows
 * an empty FrameLayout and forwards the values to InputViewPointActivity. Otherwise it inflates
 * the input layout and keeps the input container above the soft keyboard. Commit trims spaces and
 * stores a non-empty result with the position as arguments before finishing. Tapping the root
 * instead saves a draft in the static textCache under the uuid, which is reused on reopening when
 * no old text is given.
 */
package com.renvivex.eclass.client.display;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.renvivex.clvlib.core.Action;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.activity.InputViewPointActivity;
import com.renvivex.eclass.client.helper.DisplayContextHelper;
import com.renvivex.eclass.client.utils.SystemUtil;
import com.renvivex.eclass.client.utils.ToastUtils;
import com.renvivex.eclass.client.view.quiz.ClientLengthLimitEditText;

import java.util.HashMap;
import java.util.Map;

public class InputViewPointDisplay extends BaseInteractModuleDisplay implements ClientLengthLimitEditText.IEditDoneListener {

    /**
     * 缓存未显示输入框时输入的内容
     */
    public static Map<String, String> textCache = new HashMap<>();
    /**
     * Static and overwritten by every start() call, so it holds the most recent caller. It is null
     * if start was never called.
     */
    private static Class<? extends  BaseInteractModuleDisplay> lastDisplayClass;

    private View rootView;
    private View inputContainer;
    private ClientLengthLimitEditText inputEdit;
    /**
     * Reused on every layout pass instead of allocating new objects.
     */
    private Rect visibleFrame = new Rect();
    private int[] location = new int[2];
    /**
     * Sent back with the result so the caller knows which item was edited.
     */
    private int position;
    /**
     * Key of this entry's draft in textCache.
     */
    private String uuid;


    public static void start(BaseInteractModuleDisplay from, int position, String oldContent, String uuid) {
        Bundle arg = new Bundle();
        arg.putInt("position", position);
        arg.putString("origin_text", oldContent);
        arg.putString("uuid", uuid);
        // Set before the display starts, so the new instance's getDisplayClass reports this
        // caller.
        lastDisplayClass = from.getClass();
        // The caller's view must already exist, since its context is used.
        DisplayContextHelper.getInstance().startDisplay(from.getView().getContext(), arg, InputViewPointDisplay.class);
    }

    @Override
    public View createView() {
        // In this branch initViews is not run, so inputEdit stays null; handleIntent takes the
        // matching branch.
        if (context instanceof Activity) {
            rootView = new FrameLayout(context);
        } else {
            rootView = View.inflate(context, R.layout.activity_view_point_input, null);
            initViews();
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is dropped once the view is detached, so it does not outlive
                    // the display.
                    if (!rootView.isAttachedToWindow()) {
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        return;
                    }
                    rootView.getWindowVisibleDisplayFrame(visibleFrame);
                    inputContainer.getLocationInWindow(location);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) inputContainer.getLayoutParams();
                    // Example: screen height 1920 with the keyboard covering everything below 1200
                    // gives a margin of 720, which lifts the container above the keyboard. With
                    // the keyboard hidden and a visible bottom of 1920, the margin is 0.
                    int bottomMargin = SystemUtil.getScreenHeight() - visibleFrame.bottom;
                    // Only changed values are applied, because setLayoutParams requests a new
                    // layout, which fires this listener again.
                    if (layoutParams.bottomMargin != bottomMargin) {
                        layoutParams.bottomMargin = bottomMargin;
                        inputContainer.setLayoutParams(layoutParams);
                    }
                }
            });
        }
        registerActions(this::onFinishAction, "ViewPointLogic_finish");
        return rootView;
    }

    /**
     * 退出
     */
    private void onFinishAction(Action action, Object[] objects) {
        finish();
    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        position = intent.getIntExtra("position", 0);
        uuid = intent.getStringExtra("uuid");
        String originText = intent.getStringExtra("origin_text");
        if (context instanceof Activity) {
            InputViewPointActivity.start(this, position, originText, uuid);
        } else {
            // A cached draft is used only when no original text was passed. Non-empty original
            // text takes precedence over the draft.
            if (TextUtils.isEmpty(originText) && textCache.containsKey(uuid)) {
                inputEdit.setText(textCache.get(uuid));
            } else {
                inputEdit.setText(originText);
            }
        }
    }

    private void initViews() {
        inputEdit = (ClientLengthLimitEditText) rootView.findViewById(R.id.limited_input_edit_text);
        inputEdit.setEditDoneListener(this);
        inputContainer = rootView.findViewById(R.id.input_container_view);
        rootView.findViewById(R.id.commit_button).setOnClickListener(this::onCommitClick);
        // Clicks that reach the root, outside the input widgets, save a draft and close.
        rootView.setOnClickListener(this::onRootClick);
    }

    private void onCommitClick(View v) {
        commit();
    }

    private void onRootClick(View v) {
        saveAndFinish();
    }

    private void commit() {
        String result = trimSpaces(inputEdit.getInputText());
        // Input made only of spaces trims to "" and keeps the display open with a toast.
        if (result.isEmpty()) {
            ToastUtils.showToast(context, "输入不可为空");
        } else {
            SystemUtil.hideSoftInput(getView());
            Bundle b = new Bundle();
            b.putString("result_text", result);
            b.putInt("position", position);
            // The result and position become this display's arguments before it finishes.
            setArguments(b);
            finish();
        }
    }

    private void saveAndFinish() {
        SystemUtil.hideSoftInput(inputEdit);
        // The draft is stored even when empty, which overwrites any earlier draft for this uuid.
        textCache.put(uuid, inputEdit.getInputText());
        finish();
    }

    @Override
    public Class<? extends BaseInteractModuleDisplay> getDisplayClass() {
        return lastDisplayClass;
    }

    @Override
    public void restoreState(Bundle arguments) {
        // Closes at once with the restored arguments.
        setArguments(arguments);
        finish();
    }

    @Override
    public void onEditDone() {
        // Finishing the edit in the field behaves like the commit button.
        commit();
    }

    /**
     * 删除前后空格
     */
    private String trimSpaces(String str) {
        // str must be non-null.
        if (str.isEmpty()) {
            return str;
        }
        int start = 0;
        int end = str.length();
        // Only ' ' is removed, not tabs or newlines. Example: "  ab " gives start 2 and end 4, so
        // "ab"; "   " gives start 3 and end 3, so "".
        while (start < str.length() && str.charAt(start) == ' ') {
            start++;
        }
        while (end > start && str.charAt(end - 1) == ' ') {
            end--;
        }
        return str.substring(start, end);
    }

    @Override
    public void release() {
        removeActions("ViewPointLogic_finish");
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public int getType() {
        return 2;
    }
}
