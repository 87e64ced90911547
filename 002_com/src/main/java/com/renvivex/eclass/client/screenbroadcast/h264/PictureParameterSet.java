package com.renvivex.eclass.client.screenbroadcast.h264;

import java.nio.ByteBuffer;

/**
 * The leading fields of an H.264 picture parameter set (ITU-T H.264 7.3.2.2) that the slice
 * headers are read against.
 */
class PictureParameterSet {
    int picParameterSetId;
    int seqParameterSetId;
    boolean entropyCodingModeFlag;
    boolean bottomFieldPicOrderInFramePresentFlag;

    static PictureParameterSet read(ByteBuffer data) {
        ByteBufferBitReader r = SeqParameterSet.payload(data);
        PictureParameterSet pps = new PictureParameterSet();
        pps.picParameterSetId = r.readUe();
        pps.seqParameterSetId = r.readUe();
        pps.entropyCodingModeFlag = r.readFlag();
        pps.bottomFieldPicOrderInFramePresentFlag = r.readFlag();
        return pps;
    }
}
