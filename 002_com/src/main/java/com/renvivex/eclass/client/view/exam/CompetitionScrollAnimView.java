package com.renvivex.eclass.client.view.exam;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A competition counter (rank, score, combo, right answers): a new value rolls in from below, or
 * from above when it goes down (a worse rank), while scrolling is on.
 */
public class CompetitionScrollAnimView extends AppCompatTextView {

    private boolean scrollAble;

    public CompetitionScrollAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        reset();
    }

    public void setScrollAble(boolean scrollAble) {
        this.scrollAble = scrollAble;
    }

    public void reset() {
        setText("0");
    }

    public void setUpdateValue(int value) {
        update(value, 1);
    }

    public void setUpdateValueForDown(int value) {
        update(value, -1);
    }

    private void update(int value, int direction) {
        String text = Integer.toString(value);
        if (text.contentEquals(getText())) {
            return;
        }
        setText(text);
        if (scrollAble) {
            setTranslationY(direction * getTextSize());
            animate().translationY(0).setDuration(300).start();
        }
    }
}
