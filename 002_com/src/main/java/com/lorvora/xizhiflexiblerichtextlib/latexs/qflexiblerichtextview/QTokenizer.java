package com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cuts a rich text into tokens: the tags [center] [b] [i] [u] [del] [curtain] [title]
 * [color=#RRGGBB] [background-color=#RRGGBB] [url=...] [img] and their closing tags, formulas
 * $$...$$, inner images [inner-image=w,h,left,id]content[/inner-image], attachments
 * [attach]id[/attach], and plain text. The list ends with END.
 */
public class QTokenizer {

    public static class TOKEN {
        public final String value;

        TOKEN(String value) {
            this.value = value;
        }
    }

    public static class END extends TOKEN { END() { super(""); } }
    public static class PLAIN extends TOKEN { PLAIN(String v) { super(v); } }
    public static class CENTER_START extends TOKEN { CENTER_START(String v) { super(v); } }
    public static class CENTER_END extends TOKEN { CENTER_END(String v) { super(v); } }
    public static class BOLD_START extends TOKEN { BOLD_START(String v) { super(v); } }
    public static class BOLD_END extends TOKEN { BOLD_END(String v) { super(v); } }
    public static class ITALIC_START extends TOKEN { ITALIC_START(String v) { super(v); } }
    public static class ITALIC_END extends TOKEN { ITALIC_END(String v) { super(v); } }
    public static class UNDERLINE_START extends TOKEN { UNDERLINE_START(String v) { super(v); } }
    public static class UNDERLINE_END extends TOKEN { UNDERLINE_END(String v) { super(v); } }
    public static class DELETE_START extends TOKEN { DELETE_START(String v) { super(v); } }
    public static class DELETE_END extends TOKEN { DELETE_END(String v) { super(v); } }
    public static class CURTAIN_START extends TOKEN { CURTAIN_START(String v) { super(v); } }
    public static class CURTAIN_END extends TOKEN { CURTAIN_END(String v) { super(v); } }
    public static class TITLE_START extends TOKEN { TITLE_START(String v) { super(v); } }
    public static class TITLE_END extends TOKEN { TITLE_END(String v) { super(v); } }
    public static class COLOR_END extends TOKEN { COLOR_END(String v) { super(v); } }
    public static class BACKGROUND_COLOR_END extends TOKEN { BACKGROUND_COLOR_END(String v) { super(v); } }
    public static class URL_END extends TOKEN { URL_END(String v) { super(v); } }
    public static class IMAGE_START extends TOKEN { IMAGE_START(String v) { super(v); } }
    public static class IMAGE_END extends TOKEN { IMAGE_END(String v) { super(v); } }

    public static class COLOR_START extends TOKEN {
        public final String color;

        COLOR_START(String v, String color) {
            super(v);
            this.color = color;
        }
    }

    public static class BACKGROUND_COLOR_START extends TOKEN {
        public final String color;

        BACKGROUND_COLOR_START(String v, String color) {
            super(v);
            this.color = color;
        }
    }

    public static class URL_START extends TOKEN {
        public final String url;

        URL_START(String v, String url) {
            super(v);
            this.url = url;
        }
    }

    public static class ICON extends TOKEN {
        public final int iconId;

        ICON(String v, int iconId) {
            super(v);
            this.iconId = iconId;
        }
    }

    public static class FORMULA extends TOKEN {
        public final String content;
        public final int contentStart;

        FORMULA(String v, String content, int contentStart) {
            super(v);
            this.content = content;
            this.contentStart = contentStart;
        }
    }

    public static class INNER_IMAGE extends TOKEN {
        public final String content;
        public final int contentStart;
        public final float width, height;
        public final String url;

        INNER_IMAGE(String v, String content, int contentStart, float width, float height, String url) {
            super(v);
            this.content = content;
            this.contentStart = contentStart;
            this.width = width;
            this.height = height;
            this.url = url;
        }
    }

    public static class ATTACHMENT extends TOKEN {
        public final QAttachment attachment;

        ATTACHMENT(String v, QAttachment attachment) {
            super(v);
            this.attachment = attachment;
        }
    }

    private static final Pattern TOKEN_PATTERN = Pattern.compile(
            "\\$\\$([\\s\\S]+?)\\$\\$"
                    + "|\\[inner-image=([\\d.]+),([\\d.]+),(-?\\d+),(-?\\d+)]([\\s\\S]*?)\\[/inner-image]"
                    + "|\\[attach]([\\s\\S]*?)\\[/attach]"
                    + "|\\[(/?)(center|b|i|u|del|curtain|title|color|background-color|url|img)(?:=([^\\]]*))?]");

    public static List<TOKEN> tokenizer(String text, List<QAttachment> attachmentList) {
        List<TOKEN> tokens = new ArrayList<>();
        Matcher m = TOKEN_PATTERN.matcher(text);
        int last = 0;
        while (m.find()) {
            if (m.start() > last) tokens.add(new PLAIN(text.substring(last, m.start())));
            String v = m.group();
            TOKEN token;
            if (m.group(1) != null) {
                token = new FORMULA(v, m.group(1), 2);
            } else if (m.group(6) != null) {
                token = new INNER_IMAGE(v, m.group(6), v.indexOf(']') + 1, Float.parseFloat(m.group(2)),
                        Float.parseFloat(m.group(3)), m.group(5));
            } else if (m.group(7) != null) {
                token = attachment(v, m.group(7), attachmentList);
            } else {
                token = tag(v, m.group(8).isEmpty(), m.group(9), m.group(10));
            }
            tokens.add(token);
            last = m.end();
        }
        if (last < text.length()) tokens.add(new PLAIN(text.substring(last)));
        tokens.add(new END());
        return tokens;
    }

    private static TOKEN attachment(String v, String id, List<QAttachment> attachmentList) {
        if (attachmentList != null) {
            for (QAttachment attachment : attachmentList) {
                if (id.equals(attachment.getAttachmentId())) return new ATTACHMENT(v, attachment);
            }
        }
        return new PLAIN(v);
    }

    private static TOKEN tag(String v, boolean start, String name, String option) {
        switch (name) {
            case "center": return start ? new CENTER_START(v) : new CENTER_END(v);
            case "b": return start ? new BOLD_START(v) : new BOLD_END(v);
            case "i": return start ? new ITALIC_START(v) : new ITALIC_END(v);
            case "u": return start ? new UNDERLINE_START(v) : new UNDERLINE_END(v);
            case "del": return start ? new DELETE_START(v) : new DELETE_END(v);
            case "curtain": return start ? new CURTAIN_START(v) : new CURTAIN_END(v);
            case "title": return start ? new TITLE_START(v) : new TITLE_END(v);
            case "color": return start ? new COLOR_START(v, option) : new COLOR_END(v);
            case "background-color": return start ? new BACKGROUND_COLOR_START(v, option) : new BACKGROUND_COLOR_END(v);
            case "url": return start ? new URL_START(v, option) : new URL_END(v);
            default: return start ? new IMAGE_START(v) : new IMAGE_END(v);
        }
    }
}
