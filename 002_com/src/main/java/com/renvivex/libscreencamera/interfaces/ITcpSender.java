package com.renvivex.libscreencamera.interfaces;

/**
 * Sink for encoded video data; the range to send is bytes[offset, offset + size).
 */
public interface ITcpSender {
    /**
     * 发送编码数据
     * @param bytes 数据
     * @param size 所占长度
     * @param offset 偏移
     */
    void sendData(byte[] bytes, int size, int offset);

    /**
     * 发送完毕
      */
    void sendDataFinished();
}
