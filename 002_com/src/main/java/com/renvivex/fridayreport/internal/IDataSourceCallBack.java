/*
 * Receives loaded data as numbered batches of strings, then completion.
 */
package com.renvivex.fridayreport.internal;

import java.util.List;

public interface IDataSourceCallBack {
    void onBatchLoaded(int batchId, List<String> items);

    void onComplete();
}
