/*
 * A TextView for a choice result that forces the large result text size on every setText and
 * rebuilds the text two characters at a time.
 */
package com.renvivex.eclass.client.view.quiz.choice;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.renvivex.eclass.client.R;

public class ChoiceResultDisplayView extends TextView {

	public ChoiceResultDisplayView(Context context) {
		super(context);
	}

	public ChoiceResultDisplayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChoiceResultDisplayView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		float textSize = getResources().getDimension(R.dimen.quiz_choice_result_display_large_size);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		StringBuilder sb = new StringBuilder();
		int index = 0;
		// Example with "ABCDE": length is 2, the loop appends "AB" and "CD", and the tail appends
		// "E". For empty text, (0 - 1) / 2 truncates to 0, so neither step runs.
		int length = (text.length() - 1) / 2;
		while (index < length) {
			sb.append(text.subSequence(index * 2, ++index * 2));
		}
		// Appends whatever the pair loop left over, which is one or two characters.
		if (text.length() > 0) {
			sb.append(text.subSequence(length * 2, text.length()));
		}
		text = sb.toString();
		super.setText(text, type);
	}
}
