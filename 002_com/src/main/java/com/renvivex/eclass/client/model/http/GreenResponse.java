package com.renvivex.eclass.client.model.http;

import java.util.List;

/**
 * The text check's answer: code 0 and one result a text, in the order sent (illegalType 0: the
 * text may be shown).
 */
public class GreenResponse {
    private int code;
    private List<Item> data;

    public int getCode() {
        return code;
    }

    public List<Item> getData() {
        return data;
    }

    public static class Item {
        private int illegalType;

        public int getIllegalType() {
            return illegalType;
        }
    }
}
