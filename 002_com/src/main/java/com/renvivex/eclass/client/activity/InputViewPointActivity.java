/*
 * Edits one text entry on behalf of a display. start() passes the position, the starting text and
 * the uuid through the Intent, and keeps the calling display in a static field. On commit the text
 * is trimmed and handed back as result_text plus position through the display's restoreState, then
 * the activity closes. Dismissing without committing stores the draft in savedTexts under the
 * uuid. The activity also closes on the ViewPointLogic_finish action or a server disconnect.
 */
package com.renvivex.eclass.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.renvivex.clvlib.activity.BaseActivity;
import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.observer.ActionCallback;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.display.BaseInteractModuleDisplay;
import com.renvivex.eclass.client.logic.ConnectLogic;
import com.renvivex.eclass.client.view.quiz.ClientLengthLimitEditText;

import java.util.HashMap;
import java.util.Map;

public class InputViewPointActivity extends BaseActivity implements ActionCallback, ClientLengthLimitEditText.IEditDoneListener {

    /**
     * Static so start() can hand over the display without putting it in the Intent; finish()
     * clears it, so it holds only the display of the latest start.
     */
    private static BaseInteractModuleDisplay sourceDisplay;
    private ClientLengthLimitEditText inputEdit;
    private int position;
    private String uuid;
    // 按uuid保存未提交就关闭时输入的文本，再次打开且无原始文本时恢复
    public static Map<String, String> savedTexts = new HashMap<>();


    public static void start(BaseInteractModuleDisplay display, int position, String originText, String uuid) {
        Intent intent = new Intent(display.getContext(), InputViewPointActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("origin_text", originText);
        intent.putExtra("uuid", uuid);
        // Set before startActivity so it is present by the time the new activity commits.
        sourceDisplay = display;
        display.getContext().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_point_input);

        this.position = getIntent().getIntExtra("position", 0);
        this.uuid = getIntent().getStringExtra("uuid");

        initEditText();

        // These action names must match the unsubscribe call in onDestroy.
        subscribe(this, "ViewPointLogic_finish", ConnectLogic.ACTION_SERVER_DISCONNECTED);
    }

    private void initEditText() {
        inputEdit = (ClientLengthLimitEditText) findViewById(R.id.limited_input_edit_text);
        inputEdit.setEditDoneListener(this);

        String text = getIntent().getStringExtra("origin_text");
        // A draft is restored only when the origin text is null or empty; non-empty origin text
        // wins. For example, origin "" with a saved "abc" shows "abc".
        if (TextUtils.isEmpty(text) && savedTexts.containsKey(uuid)) {
            inputEdit.setText(savedTexts.get(uuid));
        } else {
            inputEdit.setText(text);
        }
    }

    public void commit(View view) {
        String text = trimText(inputEdit.getInputText());
        // Text of only spaces trims to "" and is rejected with a toast, and the activity stays
        // open.
        if (text.isEmpty()) {
            Toast.makeText(this, "输入不可为空", Toast.LENGTH_SHORT).show();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("result_text", text);
            bundle.putInt("position", position);
            // Null when the activity was not opened through start() or the field was already
            // cleared by finish().
            if (sourceDisplay != null) sourceDisplay.restoreState(bundle);
            finish();
        }
    }

    public void dismiss(View view) {
        // Stores the raw, untrimmed text; commit leaves savedTexts unchanged.
        savedTexts.put(uuid, inputEdit.getInputText());
        finish();
    }

    /**
     * Strips only leading and trailing ' ' characters, not tabs or newlines. For example, "  hi
     * there " gives start=2 and end=10, which returns "hi there".
     */
    private String trimText(String inputText) {
        if (inputText.isEmpty()) {
            return inputText;
        } else {
            int start = 0;
            int end = inputText.length();
            for (int i = 0; i < inputText.length(); i++) {
                if (inputText.charAt(i) == ' ') start++;
                else break;
            }

            // The loop stops at start, so "   " ends with start=end=3 and returns "".
            for (int i = inputText.length(); i > start; i--) {
                if (inputText.charAt(i - 1) == ' ') end--;
                else break;
            }

            return inputText.substring(start, end);
        }

    }

    @Override
    public void onEditDone() {
        // The editor's done signal counts as a commit; null is passed because commit does not use
        // the view.
        commit(null);
    }

    @Override
    public void finish() {
        super.finish();
        // Clears the static reference so the display is not held after this activity closes.
        sourceDisplay = null;
        // Closes without a transition animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void callback(Action action, Object... args) {
        if (this.matchesAction(action, "ViewPointLogic_finish")) {
            finish();
        } else if (this.matchesAction(action, ConnectLogic.ACTION_SERVER_DISCONNECTED)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        unsubscribe("ViewPointLogic_finish", ConnectLogic.ACTION_SERVER_DISCONNECTED);
        super.onDestroy();
    }
}
