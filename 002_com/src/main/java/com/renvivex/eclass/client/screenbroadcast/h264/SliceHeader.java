/*
 * Parses the start of an H.264 slice header from a buffer positioned at the NAL start code,
 * reading fields in bitstream order up to the picture order count deltas. It looks up the PPS by
 * id and then that PPS's SPS, whose flags decide which later fields are present and how many bits
 * they take. The constructor throws when either set is missing. FrameFactory uses firstMbInSlice,
 * sliceType and frameNum from the result.
 */
package com.renvivex.eclass.client.screenbroadcast.h264;

import java.nio.ByteBuffer;
import java.util.Map;

public class SliceHeader {


    public static enum SliceType {
        P, B, I, SP, SI, P_ONLY, I_ONLY
    }

    public int firstMbInSlice;
    public SliceType sliceType;
    public int ppsId;
    public PictureParameterSet pps;
    public SeqParameterSet sps;
    public int colourPlaneId;
    public int frameNum;

    public boolean fieldPicFlag;
    public boolean bottomFieldFlag;
    public int idrPicId;

    public int picOrderCntLsb;
    public int deltaPicOrderCntBottom;
    public int deltaPicOrderCnt0;
    public int deltaPicOrderCnt1;

    SliceHeader(ByteBuffer rawBytes, Map<Integer, SeqParameterSet> mapSps, Map<Integer, PictureParameterSet> mapPps, boolean isIdr) {

        fieldPicFlag = false;
        bottomFieldFlag = false;
        idrPicId = -1;

        ByteBufferBitReader r = new ByteBufferBitReader(rawBytes);
        // skip the start code and the NAL unit header byte
        if (r.readBits(8) == 0x00 && r.readBits(8) == 0x00) {
            int startCodeByte = (int) r.readBits(8);
            if (startCodeByte == 0x01) {
                r.readBits(8);
            } else {
                if (startCodeByte != 0x00 || r.readBits(8) != 0x01) {
                    throw new IllegalArgumentException();
                }
                r.readBits(8);
            }
        }



        firstMbInSlice = r.readUe();
        // Codes 5 to 9 mean all slices of the picture share one type: 6, 8 and 9 are folded into
        // B, SP and SI, while 5 and 7 get their own values. Any code above 9 leaves sliceType
        // null.
        switch (r.readUe()) {
            case 0:
                sliceType = SliceType.P;
                break;
            case 1:
            case 6:
                sliceType = SliceType.B;
                break;
            case 2:
                sliceType = SliceType.I;
                break;
            case 3:
            case 8:
                sliceType = SliceType.SP;
                break;
            case 4:
            case 9:
                sliceType = SliceType.SI;
                break;
            case 5:
                sliceType = SliceType.P_ONLY;
                break;
            case 7:
                sliceType = SliceType.I_ONLY;
                break;
        }
        ppsId = r.readUe();
        // The RuntimeExceptions below are caught by NalUnitParser, which then leaves the slice
        // header null.
        pps = mapPps.get(ppsId);
        if (pps == null) {
            throw new RuntimeException("PPS with id " + ppsId + " not found");
        }
        sps = mapSps.get(pps.seqParameterSetId);
        if (sps == null) {
            throw new RuntimeException("SPS with id " + pps.seqParameterSetId + " not found");
        }
        if (sps.separateColourPlaneFlag) {
            // These two bits are present only when the colour planes are coded separately.
            colourPlaneId = (int) r.readBits(2);
        }
        // The width comes from the SPS: log2MaxFrameNumMinus4 0 gives a 4-bit frame_num.
        frameNum = (int) r.readBits(sps.log2MaxFrameNumMinus4 + 4);

        // The field flags exist only when the SPS allows field coding.
        if (sps.frameMbsOnlyFlag) {
            fieldPicFlag = false;
        } else {
            fieldPicFlag = r.readFlag();
            if (fieldPicFlag) {
                bottomFieldFlag = r.readFlag();
            }
        }

        if (isIdr) {
            // idr_pic_id exists only in IDR slices.
            idrPicId = r.readUe();
        }

        if (sps.picOrderCntType == 0) {
            // Example: log2MaxPicOrderCntLsbMinus4 2 makes this field 6 bits wide.
            picOrderCntLsb = (int) r.readBits(sps.log2MaxPicOrderCntLsbMinus4 + 4);

            if (pps.bottomFieldPicOrderInFramePresentFlag && !fieldPicFlag) {
                deltaPicOrderCntBottom = r.readSe();
            }
        }

        // These deltas are read only for order count type 1 when the SPS does not fix them at
        // zero.
        if (sps.picOrderCntType == 1 && !sps.deltaPicOrderAlwaysZeroFlag) {
            deltaPicOrderCnt0 = r.readSe();
            if (pps.bottomFieldPicOrderInFramePresentFlag && !fieldPicFlag) {
                deltaPicOrderCnt1 = r.readSe();
            }
        }
    }

    @Override
    public String toString() {
        return "SliceHeader{" +
                "first_mb_in_slice=" + firstMbInSlice +
                ", slice_type=" + sliceType +
                ", pic_parameter_set_id=" + ppsId +
                ", colour_plane_id=" + colourPlaneId +
                ", frame_num=" + frameNum +
                ", field_pic_flag=" + fieldPicFlag +
                ", bottom_field_flag=" + bottomFieldFlag +
                ", idr_pic_id=" + idrPicId +
                ", pic_order_cnt_lsb=" + picOrderCntLsb +
                ", delta_pic_order_cnt_bottom=" + deltaPicOrderCntBottom +
                '}';
    }
}
