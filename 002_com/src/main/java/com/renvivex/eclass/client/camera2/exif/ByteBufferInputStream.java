/*
 * Reads a ByteBuffer as an InputStream, starting at its position and moving it forward. It returns
 * -1 once the buffer is empty.
 */
package com.renvivex.eclass.client.camera2.exif;

import java.io.InputStream;
import java.nio.ByteBuffer;

class ByteBufferInputStream extends InputStream
{

    private ByteBuffer mBuf;

    public ByteBufferInputStream(ByteBuffer buf)
    {
        mBuf = buf;
    }

    public int read()
    {
        if (!mBuf.hasRemaining())
        {
            return -1;
        }
        // The mask turns the byte 0xFF into 255, so it is not mistaken for end of stream.
        return mBuf.get() & 0xFF;
    }

    public int read(byte[] bytes, int off, int len)
    {
        if (!mBuf.hasRemaining())
        {
            return -1;
        }

        len = Math.min(len, mBuf.remaining());
        mBuf.get(bytes, off, len);
        return len;
    }

}
