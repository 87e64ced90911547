package com.lorvora.xizhiflexiblerichtextlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.lorvora.xizhiflexiblerichtextlib.bean.ColoredSection;
import com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview.QCenteredImageSpan;
import com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview.QFlexibleRichTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Comparator;

/** A text with formulas, as the question texts carry them, renders each formula in the view. */
@RunWith(RobolectricTestRunner.class)
public class QFlexibleRichTextViewTest {

    private static Spanned shown(QFlexibleRichTextView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 2000, view.getMeasuredHeight());
        return (Spanned) view.getLayout().getText();
    }

    @Test
    public void textWithFormulasRendersEachFormulaAsAnImage() {
        Application app = RuntimeEnvironment.getApplication();
        XiZhiFlexiblerichText.init(app);
        QFlexibleRichTextView view = new QFlexibleRichTextView(app);
        String text = "已知 $$\\frac{a+b}{2}\\geq\\sqrt{ab}$$，求 [color=#FF0000]$$x^{2}$$[/color] 的值";
        view.setText(text);

        Spanned shown = shown(view);
        assertEquals("已知 $$\\frac{a+b}{2}\\geq\\sqrt{ab}$$，求 $$x^{2}$$ 的值", shown.toString());
        QCenteredImageSpan[] spans = shown.getSpans(0, shown.length(), QCenteredImageSpan.class);
        Arrays.sort(spans, Comparator.comparingInt(shown::getSpanStart));
        assertEquals(2, spans.length);
        assertEquals("$$\\frac{a+b}{2}\\geq\\sqrt{ab}$$",
                shown.subSequence(shown.getSpanStart(spans[0]), shown.getSpanEnd(spans[0])).toString());
        assertEquals("$$x^{2}$$", shown.subSequence(shown.getSpanStart(spans[1]), shown.getSpanEnd(spans[1])).toString());

        Bitmap fraction = ((BitmapDrawable) spans[0].getDrawable()).getBitmap();
        Bitmap square = ((BitmapDrawable) spans[1].getDrawable()).getBitmap();
        // the fraction stands on two levels, so it is taller and wider than x squared
        assertTrue(fraction.getHeight() > square.getHeight());
        assertTrue(fraction.getWidth() > square.getWidth());
    }

    /** A coloured section of a question text (as the course's answer highlighting gives) colours its piece. */
    @Test
    public void colouredSectionColoursItsPieceOnly() {
        Application app = RuntimeEnvironment.getApplication();
        XiZhiFlexiblerichText.init(app);
        QFlexibleRichTextView view = new QFlexibleRichTextView(app);
        view.setText(Arrays.asList(new ColoredSection(4, 13, "#FF0000", null)), "解：由 $$x+1=3$$ 得 x=2");

        Spanned shown = shown(view);
        assertEquals("解：由 $$x+1=3$$ 得 x=2", shown.toString());
        ForegroundColorSpan[] colours = shown.getSpans(0, shown.length(), ForegroundColorSpan.class);
        assertEquals(1, colours.length);
        assertEquals(Color.RED, colours[0].getForegroundColor());
        assertEquals("$$x+1=3$$", shown.subSequence(shown.getSpanStart(colours[0]), shown.getSpanEnd(colours[0])).toString());
        assertEquals(1, shown.getSpans(0, shown.length(), QCenteredImageSpan.class).length);
    }
}
