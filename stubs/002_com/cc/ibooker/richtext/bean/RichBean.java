package cc.ibooker.richtext.bean;

/**
 * Replacement for ZRichText's RichBean (cc.ibooker, served only by JitPack): one piece of a rich
 * text, its text and its colour ("#RRGGBB", or none); type 0 is text.
 */
public class RichBean {
    private int type;
    private String text;
    private String color;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
