/*
 * Text builder that also collects formulas, inner images and colored span widths for a view to
 * turn into spans. Callers add formulas and images by character range, then hand the builder to
 * QLaTeXtView.setTextWithFormula, which reads the two lists and adds image spans onto this same
 * builder before setting it as text.
 */
package com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview;

import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.List;

public class QTextWithFormula extends SpannableStringBuilder {

    /**
     * Kept in the order added; each entry is rendered over its [start, end) range of this text.
     */
    private List<Formula> formulas = new ArrayList<>();

    private List<QInnerImageBean> innerImageBeans = new ArrayList<>();

    private List<Integer> coloredSpanWidthList = new ArrayList<>();


    public QTextWithFormula(CharSequence text) {
        super(text);
        clearColoredSpanWidthList();
    }

    /**
     * Colors are left at 0, and the view passes that formula color and background as they stand to
     * the renderer.
     */
    public void addFormula(int start, int end, String content, int contentStart, int contentEnd) {
        formulas.add(new Formula(start, end, content, contentStart, contentEnd));
    }

    public void addInnerImage(QInnerImageBean qInnerImageBean) {
        innerImageBeans.add(qInnerImageBean);
    }

    /**
     * The bean receives the placeholder area before x, y and uuid, with src last, unlike the order
     * of these parameters.
     */
    public void addInnerImage(int processedTextStart, int processedTextEnd, String src,
                              int placeHolderAreaStart, int placeHolderAreaEnd, float x, float y,
                              String uuid) {
        innerImageBeans.add(new QInnerImageBean(processedTextStart, processedTextEnd, placeHolderAreaStart, placeHolderAreaEnd, x, y, uuid, src));
    }

    public List<Integer> getColoredSpanWidthList() {
        return coloredSpanWidthList;
    }

    //记录着色片段宽度
    public void addColoredSpanWidth(int coloredSpanWidth) {
        if (coloredSpanWidthList != null) {
            coloredSpanWidthList.add(coloredSpanWidth);
        }
    }

    public void clearColoredSpanWidthList() {
        if (coloredSpanWidthList != null) {
            coloredSpanWidthList.clear();
        }
    }

    public List<QInnerImageBean> getInnerImageBeans() {
        return innerImageBeans;
    }

    public void setInnerImageBeans(List<QInnerImageBean> innerImageBeans) {
        // Replaces the list reference, so later addInnerImage calls go into the list passed here.
        this.innerImageBeans = innerImageBeans;
    }

    public List<Formula> getFormulas() {
        // Returns the live list; changes made through it change what the view renders.
        return formulas;
    }

    /**
     * Mutable value with public fields; start and end give the range of text the formula's image
     * covers.
     */
    public static class Formula {
        public int start;
        public int end;
        public String content;
        public int tintColor;
        public int backgroundColor;

        public int contentStart;
        public int contentEnd;


        public Formula(int start, int end, String content, int contentStart, int contentEnd) {
            this.start = start;
            this.end = end;
            this.content = content;
            this.contentStart = contentStart;
            this.contentEnd = contentEnd;
        }

        /**
         * Argument order differs from the other constructor: content comes fifth here, after the
         * content range, rather than third.
         */
        public Formula(int start, int end, int contentStart, int contentEnd, String content, int tintColor, int backgroundColor) {
            this.start = start;
            this.end = end;
            this.contentStart = contentStart;
            this.contentEnd = contentEnd;
            this.content = content;
            this.tintColor = tintColor;
            this.backgroundColor = backgroundColor;
        }

        public int getTintColor() {
            return tintColor;
        }

        public void setTintColor(int tintColor) {
            this.tintColor = tintColor;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public void setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
        }
    }


}
