package com.renvivex.eclass.client.model.enow;

import java.util.List;

/** The app's functions that an ENow page may call. */
public class EnowResponseFunctions {

    private List<String> functions;

    public List<String> getFunctions() {
        return functions;
    }

    public void setFunctions(List<String> functions) {
        this.functions = functions;
    }
}
