/*
 * Serializable result carrying an alias and a set of tags. setTags keeps the given Set reference
 * and getTags returns that same instance, so serializing the result needs the Set implementation
 * to be serializable too.
 */
package com.renvivex.library.push.model;

import java.io.Serializable;
import java.util.Set;

public class OperationResult implements Serializable {
    private String mAlias;
    private Set<String> mTags;

    public String getAlias() {
        return mAlias;
    }

    public Set<String> getTags() {
        return mTags;
    }

    public void setAlias(String alias) {
        mAlias = alias;
    }

    public void setTags(Set<String> tags) {
        mTags = tags;
    }

    @Override
    public String toString() {
        return "OperationResult{" +
                "mAlias='" + mAlias + '\'' +
                ", mTags=" + mTags +
                '}';
    }
}
