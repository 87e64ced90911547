package com.evrebex.sdk.update;

import io.sigpipe.jbsdiff.ui.FileUI;

import java.io.File;

/**
 * Replacement for the SDK's native bspatch library (not served): it hands the patch on to
 * jbsdiff, which applies bsdiff-4 patches in Java. Writes newFile from oldFile and patchFile; on
 * failure newFile is left as it is, and the caller's MD5 check refuses it.
 */
public class DeltaUpdate {
    public static void bspatch(String oldFile, String newFile, String patchFile) {
        try {
            FileUI.patch(new File(oldFile), new File(newFile), new File(patchFile));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
