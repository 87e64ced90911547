/*
 * Renders marked-up text, with inline formulas, icons, images and colored sections, into this text
 * view. Text goes through QTokenizer into a flat token list, which setToken walks with one shared
 * cursor (mTokenList plus mTokenIndex) using the recursive until. until pairs each start tag with
 * its end tag and hands the enclosed pieces to RichTextViewOptionHelperKt.operate. Neighbouring
 * QTextWithFormula pieces are merged by concat, which shifts formula and inner-image offsets so
 * they stay relative to the merged text. Before each text piece is shown, the stored size, color,
 * boldness and scroll mode are applied, and mColorSections from the last colored setText is passed
 * to ColorStringHelperKt.processFormulaColor.
 */
package com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import com.lorvora.xizhiflexiblerichtextlib.R;
import com.lorvora.xizhiflexiblerichtextlib.bean.ColoredSection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * desc : 灵活富文本控件
 */
public class QFlexibleRichTextView extends QLaTeXtView {
    public static String BLANK_PLACE_HOLDER = "________";

    public static final String CENTER_OP = "center", BOLD_OP = "bold", ITALIC_OP = "italic",
            UNDERLINE_OP = "underline", DELETE_OP = "delete", CURTAIN_OP = "curtain", IMAGE_OP = "image",
            TITLE_OP = "title", COLOR_OP = "color", BACKGROUND_COLOR_OP = "background-color", URL_OP = "url";
    public static final String LATEX_EXCEPTION_TAG = "LatexException";

    /**
     * START_TOKEN_CLASSES, END_TOKEN_CLASSES and OPERATIONS are parallel arrays: index i of each
     * names one tag kind, so until finds the matching end class and the operation name by the
     * start tag's index. Reordering or adding an entry in one array without the other two pairs
     * tags wrongly.
     */
    private final Class START_TOKEN_CLASSES[] = new Class[]{
            QTokenizer.CENTER_START.class, QTokenizer.BOLD_START.class, QTokenizer.ITALIC_START.class,
            QTokenizer.UNDERLINE_START.class, QTokenizer.DELETE_START.class, QTokenizer.CURTAIN_START.class,
            QTokenizer.TITLE_START.class, QTokenizer.COLOR_START.class, QTokenizer.BACKGROUND_COLOR_START.class,
            QTokenizer.URL_START.class, QTokenizer.IMAGE_START.class
    };
    private final Class END_TOKEN_CLASSES[] = new Class[]{
            QTokenizer.CENTER_END.class, QTokenizer.BOLD_END.class, QTokenizer.ITALIC_END.class,
            QTokenizer.UNDERLINE_END.class, QTokenizer.DELETE_END.class, QTokenizer.CURTAIN_END.class,
            QTokenizer.TITLE_END.class, QTokenizer.COLOR_END.class, QTokenizer.BACKGROUND_COLOR_END.class,
            QTokenizer.URL_END.class, QTokenizer.IMAGE_END.class
    };
    private final String[] OPERATIONS = new String[]{
            CENTER_OP, BOLD_OP, ITALIC_OP,
            UNDERLINE_OP, DELETE_OP, CURTAIN_OP,
            TITLE_OP, COLOR_OP, BACKGROUND_COLOR_OP,
            URL_OP, IMAGE_OP
    };
    /**
     * Token stream of the current render, read through thisToken at mTokenIndex. It is expected to
     * end in an END token, since the parse loops stop only at END or at the wanted end tag and
     * would otherwise index past the list.
     */
    private List<QTokenizer.TOKEN> mTokenList;
    /**
     * Same list object the caller passed to setToken, so removing inline attachments from it also
     * changes the caller's list.
     */
    private List<QAttachment> mAttachmentList;
    /**
     * When true, attachments not referenced inline are appended after the parsed body.
     */
    private boolean mShowRemainingAtt = true;
    private int mTokenIndex;
    /**
     * Size in sp; stored here and applied only on the next render, in setToken, and only when
     * positive.
     */
    private float textSize;
    /**
     * Source string of the last render set through setText; reused when setText gets an empty
     * string and returned by getText.
     */
    private String text;
    private boolean isBold;
    /**
     * Color strings are parsed with Color.parseColor at render time, so a malformed value throws
     * there, not when it is set.
     */
    private String textColor = "#ff000000", textBackgroundColor = "#00000000";
    private Context mContext;
    /**
     * Color sections computed by the four-argument setText; null when the text was set without
     * colors.
     */
    private List<ColoredSection> mColorSections;
    /**
     * Filled by getColoredStr and read by loadFormulaList; emptied by clearCacheList before each
     * colored render.
     */
    private List<String> stringList = new ArrayList<>();

    /**
     * Only stores the value; it takes effect on the next render.
     */
    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    /**
     * Stores the value without calling the TextView method; setToken later applies it through the
     * two-argument setTextSize in sp, so a call after rendering shows nothing until the text is
     * set again.
     */
    @Override
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    /**
     * Applied in setToken only when true; setting false does not undo a bold typeface already
     * applied.
     */
    public void setBold(boolean bold) {
        isBold = bold;
    }


    public QFlexibleRichTextView(Context context) {
        this(context, null);
    }

    public QFlexibleRichTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads padding and the library's own attributes from XML; without attrs the defaults of black
     * text, transparent background and size 12 stay. The text attribute is only stored: nothing is
     * rendered until a setText call.
     */
    public QFlexibleRichTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        if (null == textColor) {
            textColor = "#ff000000";
        }
        if (null == textBackgroundColor) {
            textBackgroundColor = "#00000000";
        }
        textSize = 12;
        if (null != attrs) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    new int[]{
                            android.R.attr.padding, android.R.attr.paddingLeft,
                            android.R.attr.paddingStart, android.R.attr.paddingRight,
                            android.R.attr.paddingEnd, android.R.attr.paddingTop,
                            android.R.attr.paddingBottom
                    },
                    0, 0);

            padding = a.getDimensionPixelSize(0, 0);
            paddingLeft = a.getDimensionPixelSize(1, 0);
            paddingStart = a.getDimensionPixelSize(2, 0);
            paddingRight = a.getDimensionPixelSize(3, 0);
            paddingEnd = a.getDimensionPixelSize(4, 0);
            paddingTop = a.getDimensionPixelSize(5, 0);
            paddingBottom = a.getDimensionPixelSize(6, 0);

            // An explicit side padding wins; a side left at 0 falls back to the general padding
            // value.
            if (paddingLeft == 0) paddingLeft = padding;
            if (paddingRight == 0) paddingRight = padding;
            if (paddingTop == 0) paddingTop = padding;
            if (paddingBottom == 0) paddingBottom = padding;

            a.recycle();

            // The scroll bar starts at the left padding; setPadding keeps this in step.
            scrollBarPositionX = paddingLeft;

            a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.XiZhiFlexibleRichTextView,
                    0, 0);
            // getString returns null for an absent attribute, which the checks after recycle
            // replace with the defaults.
            textColor = a.getString(R.styleable.XiZhiFlexibleRichTextView_textColor);
            textBackgroundColor = a.getString(R.styleable.XiZhiFlexibleRichTextView_textBackgroundColor);
            // Read as a plain float and later treated as sp.
            textSize = a.getFloat(R.styleable.XiZhiFlexibleRichTextView_textSize, 12);
            isBold = a.getBoolean(R.styleable.XiZhiFlexibleRichTextView_isBold, false);
            isScrollHorizontally = a.getBoolean(R.styleable.XiZhiFlexibleRichTextView_isScrollHorizontally, true);
            scrollBarRes = a.getResourceId(R.styleable.XiZhiFlexibleRichTextView_scrollBarRes, R.drawable.xizhi_flexiblertext_scroll_bar);
            scrollBarWidth = a.getDimensionPixelSize(R.styleable.XiZhiFlexibleRichTextView_scrollBarWidth, 120);
            scrollBarHeight = a.getDimensionPixelSize(R.styleable.XiZhiFlexibleRichTextView_scrollBarHeight, 6);
            tintColor = a.getColor(R.styleable.XiZhiFlexibleRichTextView_scrollBarColor, 0x4A4A4A);
            text = a.getString(R.styleable.XiZhiFlexibleRichTextView_text);
            a.recycle();
            if (null == textColor) {
                textColor = "#ff000000";
            }
            if (null == textBackgroundColor) {
                textBackgroundColor = "#00000000";
            }
        }
    }

    /**
     * Keeps the cached padding fields and the scroll bar start in step with the view's real
     * padding, as the values read in the constructor would otherwise go stale.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);

        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        scrollBarPositionX = paddingLeft;
    }

    /**
     * Returns the stored source string, which after a colored setText is the generated colored
     * string plus the prefix/suffix part, not the raw input.
     */
    @Override
    public String getText() {
        return text;
    }

    /*
     * 只传String；为空时重用上次的文本
     */
    public void setText(String srcText) {
        // A non-empty string replaces the stored text and drops old color sections; an empty or
        // null one re-renders the stored text, keeping any color sections still held, and does
        // nothing if no text was ever set.
        if (!TextUtils.isEmpty(srcText)) {
            text = srcText;
            clearColorSections();
            // A fresh attachment list is passed because setToken removes entries from the list it
            // receives.
            this.setText(text, new ArrayList<>());
        } else if (!TextUtils.isEmpty(text)) {
            this.setText(text, new ArrayList<>());
        }
    }

    /**
     * 默认来自于输入的颜色段区间列表
     */
    public void setText(List<ColoredSection> inputColoredSectionBeanList, String targetStr) {
        this.setText(targetStr, inputColoredSectionBeanList, null, null);
    }

    /**
     * 带有前后缀的着色文本
     */
    public void setText(String targetStr, List<ColoredSection> inputColoredSectionBeanList, String prefixStr, String suffixStr) {
        // Empty or null input leaves the view and all cached state unchanged.
        if (TextUtils.isEmpty(targetStr)) {
            return;
        }

        // These lists are fields reused across calls and filled again below, so they are emptied
        // first.
        clearColorSections();
        clearCacheList();
        clearQLayoutLineBeanList();

        List<ColoredSection> newColoredInputSectionBeanList = ColorStringHelperKt.unionColoredInputSectionBeanList(inputColoredSectionBeanList);

        ColorStringHelperKt.offsetColoredInputSectionBeanList(newColoredInputSectionBeanList);


        // 生成着色字符串，同时填充 stringList 与 indexSectionBeanList
        String coloredStr = ColorStringHelperKt.getColoredStr(targetStr, stringList, indexSectionBeanList, newColoredInputSectionBeanList);


        // 检查输入的颜色段是否越界
        if (ColorStringHelperKt.checkColoredInputSectionBeanList(indexSectionBeanList, newColoredInputSectionBeanList)
                && ColorStringHelperKt.scanItems(newColoredInputSectionBeanList)) {

            // Only reached when both checks pass, so mColorSections stays null on the fallback
            // path.
            mColorSections = ColorStringHelperKt.loadFormulaList(stringList, newColoredInputSectionBeanList, indexSectionBeanList, textColor, textBackgroundColor);

            try {
                // text is assigned before rendering, so if rendering throws, the stored text and
                // getText already hold the new string, and the log shows it.
                text = coloredStr + ColorStringHelperKt.getColoredTextStr(prefixStr, suffixStr);
                setText(text, new ArrayList<>());
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(LATEX_EXCEPTION_TAG, "异常文本: " + text + "\n\n异常message: " + e.getMessage());
            }

        } else {
            // Falls back to rendering the raw target string without colors; this also makes it the
            // stored text.
            setText(targetStr);
            Log.e(LATEX_EXCEPTION_TAG, "input color section list out of bounds!");
        }

    }


    public void clearColorSections() {
        mColorSections = null;
    }

    public void clearCacheList() {
        if (null != stringList) stringList.clear();
        if (null != indexSectionBeanList) indexSectionBeanList.clear();
    }

    private void resetTokenIndex() {
        mTokenIndex = 0;
    }

    /**
     * Entry point of every render: filters attachments, parses the whole stream from index 0, then
     * applies style settings and shows each resulting text piece.
     */
    public void setToken(List<QTokenizer.TOKEN> tokenList, List<QAttachment> attachmentList) {
        mTokenList = tokenList;
        mAttachmentList = attachmentList;

        // 过滤已经在正文中使用的附件
        for (QTokenizer.TOKEN token : tokenList) {
            // Attachments placed inline are removed so they are not shown again at the end.
            if (token instanceof QTokenizer.ATTACHMENT) {
                mAttachmentList.remove(((QTokenizer.ATTACHMENT) token).attachment);
            }
        }

        // The cursor is shared by all recursive until calls, so it must start at 0 for each new
        // stream.
        resetTokenIndex();
        // Parsing to END always yields a list, because the loop in until can only stop at END
        // here.
        List<Object> value = until(QTokenizer.END.class);

        if (mShowRemainingAtt) {
            // Image attachments yield null from attachment and are skipped by the instanceof check
            // below, so only text attachments appear.
            for (QAttachment att : mAttachmentList) {
                append(value, attachment(att));
            }
        }

        if (null == value) {
            return;
        }
        // Neighbouring text pieces are already merged by concat; objects that are not
        // QTextWithFormula, including null entries, are skipped.
        for (Object object : value) {
            if (object instanceof QTextWithFormula) {
                final QTextWithFormula result = (QTextWithFormula) object;

                // LinkMovementMethod makes clickable spans respond to taps in wrapping mode;
                // horizontal mode uses ScrollingMovementMethod instead.
                if (!isScrollHorizontally) {
                    setMovementMethod(LinkMovementMethod.getInstance());
                    setHorizontallyScrolling(false);
                } else {
                    setMovementMethod(ScrollingMovementMethod.getInstance());
                    setHorizontallyScrolling(true);
                }
                // A transparent highlight hides the tap highlight on clickable text.
                setHighlightColor(getResources().getColor(android.R.color.transparent));
                if (isBold) {
                    setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }

                if (textSize > 0) {
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                }

                // -16777216 is 0xFF000000, opaque black, matching the default textColor string; it
                // is still passed to processFormulaColor when textColor is empty.
                int textColorValue = -16777216;
                if (!TextUtils.isEmpty(textColor)) {
                    textColorValue = Color.parseColor(textColor);
                    setTextColor(textColorValue);
                }

                // 0 is fully transparent, used when no background color is set.
                int backgroundColorValue = 0;
                if (!TextUtils.isEmpty(textBackgroundColor)) {
                    backgroundColorValue = Color.parseColor(textBackgroundColor);
                }

                //  处理公式着色部分
                ColorStringHelperKt.processFormulaColor(mColorSections, result, textColorValue, backgroundColorValue);

                // Called once per text piece, after the settings above are applied.
                setTextWithFormula(result);
            }
        }
    }

    /**
     * Soft hyphens (U+00AD) are removed before tokenizing, so they never reach the rendered text;
     * the same attachment list goes to the tokenizer and to setToken.
     */
    public void setText(String text, List<QAttachment> attachmentList) {
        // 去除软连字符
        setToken(QTokenizer.tokenizer(text.replaceAll("\u00ad", ""), attachmentList), attachmentList);
    }


    /**
     * Parses from the cursor until a token of tClass or END, and returns the collected pieces only
     * when it stopped on tClass; null tells the caller the closing tag was missing. On return the
     * cursor sits on the stopping token, so the caller's next() consumes that end tag.
     */
    @SuppressWarnings("unchecked")
    private <T extends QTokenizer.TOKEN> List<Object> until(Class<T> tClass) {
        List<Object> result = new ArrayList<>();
        while (!(thisToken() instanceof QTokenizer.END) && !tClass.isInstance(thisToken())) {

            boolean found = false;
            // An end tag with no open start is kept as literal text from its value.
            for (Class token : END_TOKEN_CLASSES) {
                if (token.isInstance(thisToken())) {
                    append(result, new QTextWithFormula(((QTokenizer.TOKEN) thisToken()).value));
                    found = true;
                    break;
                }
            }
            // Each start tag is tried as a nested block ending at the end class of the same index.
            for (int i = 0; i < START_TOKEN_CLASSES.length; i++) {
                if (START_TOKEN_CLASSES[i].isInstance(thisToken())) {

                    // 某些属性自带选项值，不需附带
                    String optionValue = "";
                    // Only color, background-color and url carry an option value; every other tag
                    // passes an empty one.
                    if (thisToken() instanceof QTokenizer.CENTER_START) {
                        optionValue = "";
                    } else if (thisToken() instanceof QTokenizer.COLOR_START) {
                        optionValue = ((QTokenizer.COLOR_START) thisToken()).color;
                    } else if (thisToken() instanceof QTokenizer.URL_START) {
                        optionValue = ((QTokenizer.URL_START) thisToken()).url;
                    } else if (thisToken() instanceof QTokenizer.BACKGROUND_COLOR_START) {
                        optionValue = ((QTokenizer.BACKGROUND_COLOR_START) thisToken()).color;
                    }

                    // 尝试模式，失败时恢复初始位置
                    int retryTokenIndex = getTokenIndex();
                    next();

                    // Example: tokens BOLD_START, PLAIN "a", BOLD_END, END. The nested call starts
                    // at PLAIN, collects "a" and stops on BOLD_END, so operate applies bold to "a"
                    // and the outer next() skips BOLD_END.
                    List<Object> sub = until(END_TOKEN_CLASSES[i]);
                    if (sub != null) {
                        concat(result, RichTextViewOptionHelperKt.operate(mContext, (List<Object>) sub, OPERATIONS[i], optionValue));
                    } else {
                        // No end tag before END: the cursor returns to the start tag, whose raw
                        // value is added as text, and next() moves on so the enclosed tokens are
                        // parsed again as normal content. For BOLD_START, PLAIN "a", END this
                        // yields the tag's text followed by "a".
                        setTokenIndex(retryTokenIndex);
                        append(result, new QTextWithFormula(((QTokenizer.TOKEN) thisToken()).value));
                    }

                    found = true;
                }
            }

            // A token that is neither a tag nor one of the types below adds nothing.
            if (!found) {
                if (thisToken() instanceof QTokenizer.PLAIN) {
                    final QTextWithFormula textWithFormula = new QTextWithFormula(
                            ((QTokenizer.PLAIN) thisToken()).value);

                    append(result, textWithFormula);
                } else if (thisToken() instanceof QTokenizer.ICON) {
                    final QTokenizer.ICON icon = (QTokenizer.ICON) thisToken();
                    final QTextWithFormula textWithFormula = new QTextWithFormula(
                            icon.value);
                    // The image span covers the whole token text and is drawn in its place.
                    textWithFormula.setSpan(new ImageSpan(mContext, icon.iconId), 0,
                            icon.value.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    append(result, textWithFormula);
                } else if (thisToken() instanceof QTokenizer.FORMULA) {
                    final QTokenizer.FORMULA formula = (QTokenizer.FORMULA) thisToken();
                    final QTextWithFormula textWithFormula = new QTextWithFormula(
                            ((QTokenizer.FORMULA) thisToken()).value);

                    // Offsets are relative to this piece's text: the whole token spans 0 to value
                    // length and the content starts at contentStart; concat shifts them when
                    // pieces merge.
                    textWithFormula
                            .addFormula(0, formula.value.length(), formula.content, formula.contentStart, formula.contentStart + formula.content.length());

                    append(result, textWithFormula);
                } else if (thisToken() instanceof QTokenizer.INNER_IMAGE) {
                    final QTokenizer.INNER_IMAGE innerImage = (QTokenizer.INNER_IMAGE) thisToken();
                    final QTextWithFormula textWithFormula = new QTextWithFormula(
                            ((QTokenizer.INNER_IMAGE) thisToken()).value);

                    // Same offset rules as a formula, plus the image size and address.
                    textWithFormula
                            .addInnerImage(new QInnerImageBean(0,
                                    innerImage.value.length(),
                                    innerImage.contentStart,
                                    innerImage.contentStart + innerImage.content.length(),
                                    innerImage.width, innerImage.height,
                                    innerImage.url, innerImage.content));
                    append(result, textWithFormula);
                }

            }

            // Advances past the handled token; after a matched block this skips its end tag.
            next();

        }

        return tClass.isInstance(thisToken()) ? result : null;
    }

    /**
     * Image attachments produce null; text attachments become their text followed by a blank line.
     */
    private Object attachment(QAttachment attachment) {
        if (attachment.isImage()) {
            return null;
        } else {
            final QTextWithFormula textWithFormula = new QTextWithFormula(
                    attachment.getText());
            textWithFormula.append("\n\n");
            return textWithFormula;
        }
    }

    @SuppressWarnings("unchecked")
    private void append(List<Object> result, Object object) {
        concat(result, Collections.singletonList(object));
    }

    /**
     * Adds list to result, merging the first element into result's last when both are
     * QTextWithFormula; the merged pieces are changed in place.
     */
    private <T> void concat(List<Object> result, List<T> list) {
        if (result.size() == 0) {
            result.addAll(list);
        } else if (list.size() > 0) {
            Object firstOfList = list.get(0);
            Object lastOfResult = result.get(result.size() - 1);
            Object toAppend;

            if (lastOfResult instanceof QTextWithFormula
                    && firstOfList instanceof QTextWithFormula) { // merge first two ele

                QTextWithFormula l = (QTextWithFormula) lastOfResult;
                QTextWithFormula r = (QTextWithFormula) firstOfList;

                // Offsets of r move by l's length before l.append(r), since l's length read
                // afterwards would include r. Example: l = "ab", r = "$x$" with a formula at 0 to
                // 3 gives "ab$x$" with the formula at 2 to 5.
                for (QTextWithFormula.Formula formula : r.getFormulas()) {
                    formula.start += l.length();
                    formula.end += l.length();
                    formula.contentStart += l.length();
                    formula.contentEnd += l.length();
                }

                for (QInnerImageBean bean : r.getInnerImageBeans()) {
                    bean.start += l.length();
                    bean.end += l.length();
                    bean.contentStart += l.length();
                    bean.contentEnd += l.length();
                }

                l.getFormulas().addAll(r.getFormulas());
                l.getInnerImageBeans().addAll(r.getInnerImageBeans());
                l.append(r);

                // The first element is already merged into l, so only the rest is added.
                toAppend = list.subList(1, list.size());
            } else {
                toAppend = list;
            }
            //noinspection unchecked
            result.addAll((List<Object>) toAppend);
        }
    }

    /**
     * Throws if the cursor passes the end of the list, which a stream ending in END prevents.
     */
    private QTokenizer.TOKEN thisToken() {
        return mTokenList.get(mTokenIndex);
    }

    private void next() {
        mTokenIndex++;
    }

    public int getTokenIndex() {
        return mTokenIndex;
    }

    /**
     * Used by until to backtrack over an unmatched start tag; being public, outside callers can
     * move the shared cursor too.
     */
    public void setTokenIndex(int tokenIndex) {
        mTokenIndex = tokenIndex;
    }

    /**
     * Delegates to the helper that the colored setText uses for its prefix/suffix part.
     */
    public static String getColoredTextStr(String followingStr, String suffix) {
        return ColorStringHelperKt.getColoredTextStr(followingStr, suffix);
    }

    public static String replaceTextWithInnerImage(Context context,
                                                   String text,
                                                   String anchor, int w, int h, int left, int top) {
        // Only the first occurrence of anchor is located; if it is absent, start is -1 and end is
        // the anchor length minus one.
        int start = text.indexOf(anchor);
        return replaceTextWithInnerImage(context, text, start, start + anchor.length(), w, h, left, top);
    }

    public static String replaceTextWithInnerImage(Context context,
                                                   String text, int start, int end, int w, int h, int left, int top) {
        return InnerImageHelperKt.replaceTextWithInnerImage(context, text, start, end, w, h, left, top);
    }
}
