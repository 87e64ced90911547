/*
 * Reads the header byte of each NAL unit and stores its type on the unit. SPS and PPS units are
 * parsed and kept in maps keyed by their id, a later set with the same id replacing the earlier
 * one. For slices it builds a SliceHeader from these maps; if that fails, the unit's slice header
 * stays null and FrameFactory skips it. A slice can be parsed only after the parameter sets it
 * refers to.
 */
package com.renvivex.eclass.client.screenbroadcast.h264;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;

class NalUnitParser {
    private LinkedHashMap<Integer, SeqParameterSet> seqParamSets;
    private LinkedHashMap<Integer, PictureParameterSet> picParamSets;

    NalUnitParser() {
        seqParamSets = new LinkedHashMap<>();
        picParamSets = new LinkedHashMap<>();
    }

    void parse(NalUnit nal) {
        // parseHeader uses absolute gets and leaves the position at 0, so the SliceHeader reader
        // below starts at the start code and skips it itself.
        ByteBuffer buffer = ByteBuffer.wrap(nal.getData());
        NalUnitHeader nalHeader = parseHeader(buffer);
        nal.setNalType(nalHeader.nalUnitType);

        switch (nalHeader.nalUnitType) {
            case 7: // SPS
                parseSps(buffer);
                break;
            case 8: // PPS
                parsePps(buffer);
                break;
            case 5: // IDR slice
            case 1: // non-IDR slice
                SliceHeader sliceHeader = null;
                try {
                    // Any exception, such as an unknown PPS id, is caught, and the slice header is
                    // left null.
                    sliceHeader = new SliceHeader(buffer, seqParamSets, picParamSets, nalHeader.nalUnitType == 5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                nal.setSliceHeader(sliceHeader);
                break;
        }
    }

    private static NalUnitHeader parseHeader(ByteBuffer data) {
        int at = -1;
        // Finds the header byte after a three- or four-byte start code.
        if (data.get(0) == 0x00 && data.get(1) == 0x00) {
            if (data.get(2) == 0x01) {
                at = 3;
            } else if (data.get(2) == 0x00 && data.get(3) == 0x01) {
                at = 4;
            }
        }

        if (at == -1) {
            throw new RuntimeException("Can not parse NAL header");
        }

        NalUnitHeader nalh = new NalUnitHeader();
        int nal_unit_header = data.get(at);
        // Example: header byte 0x65 is 011 00101, giving nal_ref_idc 3 and type 5, an IDR slice.
        nalh.nalRefIdc = (nal_unit_header >> 5) & 0x03;
        nalh.nalUnitType = nal_unit_header & 0x1f;
        return nalh;
    }

    private void parseSps(ByteBuffer data) {
        SeqParameterSet sps = SeqParameterSet.read(data);

        // A set with an id that is already present replaces the earlier set.
        seqParamSets.put(sps.seqParameterSetId, sps);
    }

    private void parsePps(ByteBuffer data) {
        PictureParameterSet pps = PictureParameterSet.read(data);

        picParamSets.put(pps.picParameterSetId, pps);
    }

    boolean hasSps() {
        // Any single stored set is enough, whatever its id.
        return seqParamSets.size() > 0;
    }

    boolean hasPps() {
        return picParamSets.size() > 0;
    }
}
