package com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview;

public abstract class QAttachment {

    /**
     * 附件唯一标记, 建议使用 url 属性
     *
     * @return 附件唯一标记
     */
    public abstract String getAttachmentId();

    /**
     * 附件的文本内容
     *
     * @return 附件文本
     */
    public abstract String getText();

    /**
     * 获取附件 url, 这在显示图片时很有用, 需要通过 url 加载图片
     *
     * @return url
     */
    public String getUrl() {

        // Returns an empty string unless a subclass overrides it, so attachments without a url
        // need not override it.
        return "";
    }

    /**
     * 根据文本内容是否分析出是图片
     *
     * @return bool true 为图片, 否则不是图片
     */
    public abstract boolean isImage();
}
