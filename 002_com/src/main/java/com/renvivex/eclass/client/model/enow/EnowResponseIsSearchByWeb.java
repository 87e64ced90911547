/*
 * Response holding one flag telling whether search goes through the web, with a plain getter and
 * setter.
 */
package com.renvivex.eclass.client.model.enow;

public class EnowResponseIsSearchByWeb {

    /**
     * isSearchByWeb : true
     */

    private boolean isSearchByWeb;

    public boolean isSearchByWeb() {
        return isSearchByWeb;
    }

    public void setSearchByWeb(boolean searchByWeb) {
        isSearchByWeb = searchByWeb;
    }
}
