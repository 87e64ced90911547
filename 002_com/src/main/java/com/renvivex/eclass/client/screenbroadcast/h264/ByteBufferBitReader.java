/*
 * Reads a ByteBuffer bit by bit, most significant bit first, and builds on that the fixed-width,
 * flag and Exp-Golomb (ue and se) reads used by the H.264 header parsers. It keeps one byte of
 * lookahead in nextByte so that moreRbspData can tell whether the current byte is the last one.
 * The end of the buffer shows up as the value -1.
 */
package com.renvivex.eclass.client.screenbroadcast.h264;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

class ByteBufferBitReader {
    private int currentByte;
    private int nextByte;
    /**
     * Number of bits already taken from currentByte, from 0 to 8; at 8 the next read moves on to
     * the next byte.
     */
    private int bitIndex;
    private ByteBuffer buffer;

    ByteBufferBitReader(ByteBuffer buffer) {
        this.buffer = buffer;

        this.currentByte = readByte();
        this.nextByte = readByte();
    }

    private int readByte() {
        try {
            int v = (int) buffer.get();
            // get returns a signed byte, so 0xFF arrives as -1 and becomes 255 here.
            if (v < 0) {
                v += 256;
            }
            return v;
        } catch (BufferUnderflowException e) {
            return -1;
        }
    }

    private int readBit() {
        if (bitIndex == 8) {
            advanceByte();
            if (currentByte == -1) {
                return -1;
            }
        }

        int mask = 7 - bitIndex;
        int res = (currentByte >> mask) & 0x1;
        bitIndex++;
        return res;
    }

    private void advanceByte() {
        currentByte = nextByte;
        nextByte = readByte();
        bitIndex = 0;
    }

    int readUe() {
        int leadingZeroBits = 0;
        while (readBit() == 0) {
            leadingZeroBits++;
        }

        if (leadingZeroBits > 0) {
            // The terminating 1 bit has already been used by the loop. Example: bits 00101 give
            // two leading zeros, then readBits(2) reads 01, so the result is (4 - 1) + 1 = 4.
            return (int) (((1 << leadingZeroBits) - 1) + readBits(leadingZeroBits));
        }
        return 0;
    }

    long readBits(int n) {
        if (n > 64) {
            throw new IllegalArgumentException("Can not readByte more then 64 bit");
        }
        long result = 0;
        for (int i = 0; i < n; i++) {
            result <<= 1;
            result |= readBit();
        }
        return result;
    }

    boolean readFlag() {
        return readBit() != 0;
    }


    int readSe() {
        int v = readUe();
        // Odd code numbers become positive and even ones negative: v = 3 gives +2, v = 4 gives -2,
        // and v = 0 gives 0.
        return ((v & 0x1) != 0 ? 1 : -1) * ((v >> 1) + (v & 0x1));
    }


    boolean moreRbspData() {
        if (bitIndex == 8) {
            advanceByte();
        }
        int mask = 1 << (8 - bitIndex - 1);
        // True when the bits left in the current byte are a single 1 followed by zeros. Example:
        // with bitIndex 5, mask is 4 and the low three bits must be 100.
        boolean one_before_stop_bit = ((currentByte & ((mask << 1) - 1)) == mask);
        return (currentByte != -1 && (nextByte != -1 || !one_before_stop_bit));
    }

}
