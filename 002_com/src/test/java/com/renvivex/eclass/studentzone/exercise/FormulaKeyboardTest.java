package com.renvivex.eclass.studentzone.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.renvivex.eclass.libexam.common.callback.KeyBoardActionHandler;
import com.renvivex.eclass.libexam.common.callback.KeyBoardEventListener;
import com.renvivex.eclass.libexam.keyboard.KeyBoardResponseData;
import com.renvivex.eclass.studentzone.activity.KeyBoardActivity;
import com.renvivex.eclass.studentzone.utils.FormulaUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A fill-in's formula: the answering screen opens the keyboard, which hands the formula and its image back. */
@RunWith(RobolectricTestRunner.class)
public class FormulaKeyboardTest {

    @Test
    public void editedFormulaComesBackWithItsImage() {
        List<KeyBoardResponseData> responses = new ArrayList<>();
        List<String> events = new ArrayList<>();
        KeyBoardActionHandler.INSTANCE.setListener(new KeyBoardEventListener() {
            @Override public void onResponse(KeyBoardResponseData data) { responses.add(data); }
            @Override public void onShow() { events.add("show"); }
            @Override public void onHide() { events.add("hide"); }
            @Override public void onTypeInput(String type) { }
            @Override public void onKeyPress(String key) { }
        });
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // a new formula (no task yet): the keyboard opens with the formula given
        FormulaUtils.Companion.showKeyboard(screen, "", "f1", "x^2");
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(KeyBoardActivity.class.getName(), started.getComponent().getClassName());

        KeyBoardActivity keyboard = Robolectric.buildActivity(KeyBoardActivity.class, started).setup().get();
        EditText input = keyboard.findViewById(R.id.keyboard_formula_input);
        assertEquals("x^2", input.getText().toString());
        input.setText("\\frac{1}{2}");
        keyboard.findViewById(R.id.keyboard_done).performClick();

        assertEquals(1, responses.size());
        assertEquals("f1", responses.get(0).getData().getBody().getFormulaId());
        assertEquals("\\frac{1}{2}", responses.get(0).getData().getBody().getFormula());
        assertTrue(responses.get(0).getData().getBody().getFormulaSrc().startsWith("data:image/png;base64,"));
        assertEquals("show", events.get(0));
        assertTrue(keyboard.isFinishing());
    }
}
