package com.renvivex.clvlib.logic;

import com.renvivex.clvlib.core.CoreManager;

import java.util.Arrays;

/**
 * A logic with one instance per key; it listens to its actions under that key.
 */
public abstract class MultipleBaseLogic extends BaseLogic {

    protected final String mMultipleKey;

    public MultipleBaseLogic(CoreManager coreManager, String multipleKey, String... actions) {
        super(coreManager);
        mMultipleKey = multipleKey;
        coreManager.addActionListener(this, multipleKey, Arrays.asList(actions));
    }
}
