package com.renvivex.eclass.client.screenbroadcast.h264;

public class FrameFactory {
    private NalUnitParser parser;
    private byte[] pendingData;
    private int prevFrameNum;
    private int pendingNalType;
    /**
     * Reset to -1, which, like pendingNalType -1, means no picture is being collected.
     */
    private int lastFirstMbInSlice;

    public FrameFactory() {
        parser = new NalUnitParser();
        reset();
    }

    public Frame feed(NalUnit nal) {
        parser.parse(nal);

        int nalType = nal.getNalType();
        byte[] naluData = nal.getData();
        // only IDR (5) and non-IDR (1) slices are assembled into frames
        if (nalType != 5 && nalType != 1) {
            // SPS and PPS units therefore reach the decoder at once, ahead of any slice that needs
            // them.
            return naluData != null && naluData.length > 0 ? new Frame(naluData, nalType) : null;
        } else {
            if (parser.hasSps() && parser.hasPps()) {
                SliceHeader sliceHeader = nal.getSliceHeader();
                if (sliceHeader == null) {
                    return null;
                }
                if (sliceHeader.sliceType == SliceHeader.SliceType.I ||
                        sliceHeader.sliceType == SliceHeader.SliceType.P) {
                    return handleSlice(sliceHeader, naluData);
                } else if (sliceHeader.sliceType == SliceHeader.SliceType.I_ONLY ||
                        sliceHeader.sliceType == SliceHeader.SliceType.P_ONLY) {
                    // Slice types 5 and 7 are emitted alone as a complete frame and are not joined
                    // to pending data.
                    return emitFrame(naluData, nalType);
                } else {
                    // B, SP and SI slices, and a missing slice type, produce nothing and are not
                    // collected.
                    return null;
                }
            }

            return null;
        }
    }

    private Frame handleSlice(SliceHeader sliceHeader, byte[] data) {
        Frame prevFrame = null;
        // A slice starting at macroblock 0 begins a new picture: the pending one is emitted first,
        // and emitFrame resets the buffer, so the append below starts from empty.
        if (sliceHeader.firstMbInSlice == 0) {
            if (lastFirstMbInSlice > 0) {
                prevFrame = flushPending();
            } else if (lastFirstMbInSlice == 0) {
                prevFrame = flushPending();
            }
            appendData(data);
            prevFrameNum = sliceHeader.frameNum;
            lastFirstMbInSlice = sliceHeader.firstMbInSlice;
            if (sliceHeader.sliceType == SliceHeader.SliceType.I) {
                pendingNalType = 5;
            } else if (sliceHeader.sliceType == SliceHeader.SliceType.P) {
                pendingNalType = 1;
            }
        } else if (sliceHeader.firstMbInSlice > 0) {
            // A continuing slice is joined only if frame_num matches. Example: with frame_num 3
            // pending, a slice at macroblock 120 with frame_num 4 clears everything, and later
            // slices of that picture are dropped too until a slice at macroblock 0 arrives.
            if (sliceHeader.frameNum == prevFrameNum) {
                appendData(data);
                lastFirstMbInSlice = sliceHeader.firstMbInSlice;
            } else {
                reset();
            }
        }
        return prevFrame;
    }

    private void appendData(byte[] data) {
        // The whole buffer is copied on each append, so the cost grows with the number of slices
        // in a picture.
        byte[] newData = new byte[pendingData.length + data.length];
        System.arraycopy(pendingData, 0, newData, 0, pendingData.length);
        System.arraycopy(data, 0, newData, pendingData.length, data.length);
        pendingData = newData;
    }



    private Frame flushPending() {
        return emitFrame(pendingData, pendingNalType);
    }

    /**
     * Always resets. A single-unit slice that arrives mid-picture therefore also clears the
     * pending slices.
     */
    private Frame emitFrame(byte[] data, int nalType) {
        Frame frame = null;
        if (nalType != -1 && data != null && data.length > 0) {
            frame = new Frame(data, nalType);
        }
        reset();
        return frame;
    }

    private void reset() {
        pendingData = new byte[0];
        prevFrameNum = -1;
        pendingNalType = -1;
        lastFirstMbInSlice = -1;
    }
}
