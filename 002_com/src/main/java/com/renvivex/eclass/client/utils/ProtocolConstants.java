package com.renvivex.eclass.client.utils;

import org.json.JSONArray;

import java.util.Arrays;

/**
 * The command types this client handles, announced to the teacher's PC in the connect request.
 */
public class ProtocolConstants {

    public static final JSONArray FUNCTIONS = new JSONArray(Arrays.asList(
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 100));
}
