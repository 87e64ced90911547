package com.renvivex.eclass.client.screenbroadcast.h264;

import java.nio.ByteBuffer;

/**
 * The fields of an H.264 sequence parameter set (ITU-T H.264 7.3.2.1) up to frame_mbs_only_flag,
 * which the slice headers are read against.
 */
class SeqParameterSet {
    int profileIdc;
    int levelIdc;
    int seqParameterSetId;
    int chromaFormatIdc = 1;
    boolean separateColourPlaneFlag;
    ScalingMatrix scalingMatrix;
    int log2MaxFrameNumMinus4;
    int picOrderCntType;
    int log2MaxPicOrderCntLsbMinus4;
    boolean deltaPicOrderAlwaysZeroFlag;
    int numRefFrames;
    int picWidthInMbsMinus1;
    int picHeightInMapUnitsMinus1;
    boolean frameMbsOnlyFlag;

    /** A reader placed after the start code and the NAL unit header byte of a unit read from position 0. */
    static ByteBufferBitReader payload(ByteBuffer data) {
        int at = data.get(2) == 0x01 ? 4 : 5;
        ByteBuffer b = data.duplicate();
        b.position(at);
        return new ByteBufferBitReader(b);
    }

    static SeqParameterSet read(ByteBuffer data) {
        ByteBufferBitReader r = payload(data);
        SeqParameterSet sps = new SeqParameterSet();
        sps.profileIdc = (int) r.readBits(8);
        r.readBits(8); // constraint flags and reserved bits
        sps.levelIdc = (int) r.readBits(8);
        sps.seqParameterSetId = r.readUe();
        int p = sps.profileIdc;
        if (p == 100 || p == 110 || p == 122 || p == 244 || p == 44 || p == 83 || p == 86 || p == 118
                || p == 128 || p == 138 || p == 139 || p == 134 || p == 135) {
            sps.chromaFormatIdc = r.readUe();
            if (sps.chromaFormatIdc == 3) {
                sps.separateColourPlaneFlag = r.readFlag();
            }
            r.readUe(); // bit_depth_luma_minus8
            r.readUe(); // bit_depth_chroma_minus8
            r.readFlag(); // qpprime_y_zero_transform_bypass_flag
            if (r.readFlag()) {
                int lists = sps.chromaFormatIdc != 3 ? 8 : 12;
                sps.scalingMatrix = new ScalingMatrix();
                sps.scalingMatrix.ScalingList4x4 = new ScalingList[6];
                sps.scalingMatrix.ScalingList8x8 = new ScalingList[lists - 6];
                for (int i = 0; i < lists; i++) {
                    if (r.readFlag()) {
                        if (i < 6) {
                            sps.scalingMatrix.ScalingList4x4[i] = ScalingList.parse(r, 16);
                        } else {
                            sps.scalingMatrix.ScalingList8x8[i - 6] = ScalingList.parse(r, 64);
                        }
                    }
                }
            }
        }
        sps.log2MaxFrameNumMinus4 = r.readUe();
        sps.picOrderCntType = r.readUe();
        if (sps.picOrderCntType == 0) {
            sps.log2MaxPicOrderCntLsbMinus4 = r.readUe();
        } else if (sps.picOrderCntType == 1) {
            sps.deltaPicOrderAlwaysZeroFlag = r.readFlag();
            r.readSe(); // offset_for_non_ref_pic
            r.readSe(); // offset_for_top_to_bottom_field
            int cycle = r.readUe();
            for (int i = 0; i < cycle; i++) {
                r.readSe();
            }
        }
        sps.numRefFrames = r.readUe();
        r.readFlag(); // gaps_in_frame_num_value_allowed_flag
        sps.picWidthInMbsMinus1 = r.readUe();
        sps.picHeightInMapUnitsMinus1 = r.readUe();
        sps.frameMbsOnlyFlag = r.readFlag();
        return sps;
    }
}
