/*
 * Splits an Annex B byte stream into NAL units, one byte at a time. Each byte is added to a
 * buffer; when the buffer ends in a start code (00 00 01 or 00 00 00 01), everything before it is
 * returned as the finished unit and the buffer is restarted with that same start code. Each
 * returned unit therefore begins with its own start code, and NalUnit.create returns null for data
 * that does not, such as bytes before the first start code.
 */
package com.renvivex.eclass.client.screenbroadcast.h264;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class NalAnnexBTrack {
    private class NalByteArrayOutputStream extends ByteArrayOutputStream {

        private NalByteArrayOutputStream() {
            super();
        }

        private byte[] extractUnit() {
            // At most a bare four-byte start code is present, so there is nothing to return yet.
            if (count <= 4) {
                return null;
            }

            int non_start_code_len = 0;
            if (buf[count - 1] == 0x01 && buf[count - 2] == 0x00 && buf[count - 3] == 0x00) {
                if (buf[count - 4] == 0x00) {
                    // A zero in front of 00 00 01 is taken as part of a four-byte start code, so
                    // all four trailing bytes are cut off.
                    non_start_code_len = count - 4;
                } else {
                    non_start_code_len = count - 3;
                }
            }

            if (non_start_code_len > 0) {
                byte[] ret = Arrays.copyOf(buf, non_start_code_len);
                // remember the start code length before reset() clears count
                boolean threeByteStartCode = non_start_code_len == count - 3;
                reset();
                try {
                    if (threeByteStartCode) {
                        this.write(new byte[]{0, 0, 1});
                    } else {
                        this.write(new byte[]{0, 0, 0, 1});
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return ret;
            } else {
                return null;
            }
        }
    }

    private NalByteArrayOutputStream buffer;

    public NalAnnexBTrack() {
        buffer = new NalByteArrayOutputStream();
    }

    public NalUnit feedByte(byte b) {
        // Maps the signed byte into 0 to 255, so -1 is written as 255.
        buffer.write((b + 256) % 256);
        byte[] needToParse = buffer.extractUnit();
        // Gets null while no unit boundary has been found, and create returns null for it.
        return NalUnit.create(needToParse);
    }

}
