/*
 * Fields taken by NalUnitParser from the byte that follows a start code.
 */
package com.renvivex.eclass.client.screenbroadcast.h264;

public class NalUnitHeader {
    public int nalUnitType;
    public int nalRefIdc;
}
