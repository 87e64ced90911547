/*
 * Singleton that splits text mixing plain characters and $-delimited LaTeX into lines of a fixed
 * cell count. The public beautiful derives that count from a pixel width and a text size, cached
 * per width. The private beautiful then scans the text once: it copies plain characters, buffers
 * each formula until its closing $, and inserts newlines when a line fills or a formula needs its
 * own line. The $ signs are not copied.
 */
package com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview;

import android.graphics.Paint;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.regex.Matcher;

public class LatexHelper {

    /** 对未显示当中的公式进行隐藏 */
    public static int MODE_HIDE = 1;
    /** 对未显示当中的公式进行不隐藏 */
    public static int MODE_NOT_HIDE = 2;


    private enum Singleton {

        INSTANCE;

        private LatexHelper singleton;

        Singleton() {
            singleton = new LatexHelper();
        }

        public LatexHelper getInstance() {

            return singleton;
        }
    }

    public static LatexHelper getInstance() {

        return Singleton.INSTANCE.getInstance();
    }

    /**
     * Cell counts keyed by view width, then by text size; a stored 0 looks the same as a missing
     * entry.
     */
    private SparseArray<SparseIntArray> latexLHashMap = new SparseArray<>();
    private Paint paint = new Paint();

    private LatexHelper() {

    }

    /**
     * Returns 0 when nothing is stored for this pair, which computeL treats as not cached.
     */
    private int getL(int width, int textSize) {

        if (latexLHashMap == null) {

            latexLHashMap = new SparseArray<>();
        }

        SparseIntArray sparseIntArray = latexLHashMap.get(width);

        if (sparseIntArray == null) {

            return 0;
        }

        return sparseIntArray.get(textSize);
    }

    private void addL(int width, int textSize, int l) {

        if (latexLHashMap == null) {

            latexLHashMap = new SparseArray<>();
        }

        // Replaces the whole inner map, so each width keeps only the text size stored last.
        SparseIntArray sparseIntArray = new SparseIntArray();
        sparseIntArray.put(textSize, l);

        latexLHashMap.put(width, sparseIntArray);
    }

    private int computeL(float measureWidth, int textSize) {

        if (measureWidth == 0) {

            return 0;
        }

        if (paint == null) {

            paint = new Paint();
        }

        paint.setTextSize(textSize);

        // Cells are the measured width divided by the width of one wide character, truncated: 300
        // px at a 30 px glyph gives 10.
        float width = paint.measureText("帅");
        return (int) (measureWidth / width);
    }

    private int computeL(int width, float measureWidth, int textSize) {

        if (getL(width, textSize) != 0) {

            return getL(width, textSize);
        }

        int l = computeL(measureWidth, textSize);

        addL(width, textSize, l);

        return l;
    }

    public String beautiful(String latex, int measureWidth, float widthMeasureSpec, int textSize) {

        if (TextUtils.isEmpty(latex)) {

            return "";
        }

        // The int argument only keys the cache; the float argument is the width actually divided
        // into cells.
        int latexWidth = computeL(measureWidth, widthMeasureSpec, textSize);

        return beautiful(latex, latexWidth);
    }

    /**
     * 美化 latex 代码, 将其转换成便于 latex 库渲染的格式
     *
     * @param latex      输入的数学公式, 带$符号的公式
     * @param cellLength 单行显示的 cell 长度
     * @return 美化后的 latex 字符串
     */
    private String beautiful(String latex, int cellLength) {

        // No cells means nothing fits, so empty is returned; a single cell returns the input
        // unchanged.
        if (cellLength == 0) {
            return "";
        }

        if (cellLength == 1) {

            return latex;
        }
        // 先将每个 $ 替换成 $$, 再走一次替换将 $$$$ 换回 $$
        // 这样单个 $ 与 $$ 都统一成 $$ 的形式
        latex = latex.replaceAll(Matcher.quoteReplacement("$"), Matcher.quoteReplacement("$$"))
                     .replaceAll(Matcher.quoteReplacement("$$$$"), Matcher.quoteReplacement("$$"));

        StringBuilder result = new StringBuilder();
        StringBuilder lineCharCounter = new StringBuilder();

        int str_length = latex.length();

        int countSemicolon = 0; // 用于统计是否出现了偶数个 $ 符号
        char lastStr = 0x0;
        char nextStr = 0x0;

        int charCount = 0; // 用于统计字符串的个数

        for (int i = 0; i < str_length; i++) {

            char strChar = latex.charAt(i);

            // lastStr and nextStr are reloaded from the input at the start of each iteration
            // whenever that neighbour exists.
            if (i - 1 >= 0) {

                lastStr = latex.charAt(i - 1);
            }

            if (i + 1 < str_length) {

                nextStr = latex.charAt(i + 1);
            }

            // After normalization every $ is doubled, so the pair toggles countSemicolon once and
            // the second $ is skipped; neither is written to result.
            if (strChar == '$') {

                countSemicolon++;
                countSemicolon %= 2; // 使得分析的结果为单个$或者双个$符号
                i++; // 跳过 $$ 中的第二个 $
                continue;
            }

            if (countSemicolon == 0) {

                // 清空统计长度的 sb
                lineCharCounter.delete(0, lineCharCounter.length());

                // Outside a formula, a newline right after another newline is dropped, collapsing
                // blank lines; any other character is appended once.
                if (lastStr == '\n' || lastStr == 0x0) {

                    if (strChar != '\n') {

                        result.append(strChar);
                    }
                }

                if (lastStr != '\n') {

                    if (strChar == '\n' || lastStr != 0x0) {

                        result.append(strChar);
                    }
                }

                // Wrap once the line is full: with cellLength 3, plain abcdef gets a newline after
                // c, so the output begins abc, newline, def.
                if ((charCount == cellLength - 1) && nextStr != '\n') {

                    result.append('\n');

                    charCount = 0;
                    lastStr = '\n';
                    nextStr = 0x0;

                    continue;
                }
            } else {

                // 使用 lineCharCounter 这个临时的 StringBuilder 来存储 latex
                // 表达式, 后面会使用这个结果来判断是否需要换行显示
                lineCharCounter.append(strChar);
                int lineCharLength = lineCharCounter.length(); // 临时 StringBuilder 的长度

                // 判断 latex 表达式下一个字符是否是 $ 符号, 即表达式是否在此结束
                if (nextStr == '$') {

                    // For example, with cellLength 4, $abcd$ becomes a newline, abcd and a
                    // newline.
                    if (lineCharLength >= cellLength) {

                        // 表达式长度不小于单行长度时, 将这个表达式单独放在一行
                        if (lastStr != '\n') {

                            result.append('\n');
                        }

                        result.append(lineCharCounter);
                        result.append('\n');

                        lastStr = '\n';
                        nextStr = 0x0;

                        charCount = 0;
                        continue;
                    }

                    // A short formula stays inline: with cellLength 10, x$ab$ gives xab, and
                    // charCount reaches 3.
                    if (lineCharLength + charCount < cellLength) {

                        result.append(lineCharCounter);
                        lastStr = '$';
                        nextStr = 0x0;
                        charCount++;

                        continue;
                    }
                }
            }

            // Reached for plain characters that did not wrap and for formula characters not
            // handled above, so formula length also counts toward the line.
            charCount++;
        }

        return result.toString();
    }
}
