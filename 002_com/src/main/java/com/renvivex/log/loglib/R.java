package com.renvivex.log.loglib;

public final class R {
    private R() {
    }
}
