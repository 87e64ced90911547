/*
 * Stand-in for AndroidAutoSize's UnitsManager (me.jessyan:autosize, not served by a registry):
 * which units follow the adapted density (dp and sp; no subunits).
 */
package me.jessyan.autosize.unit;

public final class UnitsManager {
    private boolean supportDP = true;
    private boolean supportSP = true;
    private Subunits supportSubunits = Subunits.NONE;

    public boolean isSupportDP() {
        return supportDP;
    }

    public boolean isSupportSP() {
        return supportSP;
    }

    public Subunits getSupportSubunits() {
        return supportSubunits;
    }
}
