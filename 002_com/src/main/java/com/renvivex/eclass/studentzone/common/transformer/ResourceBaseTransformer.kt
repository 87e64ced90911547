/*
 * Maps RepositoryData of S into RepositoryData of D for LiveData, keeping the status; subclasses
 * only write transformData, which receives the prior destination data for merging.
 */
package com.renvivex.eclass.studentzone.common.transformer

import android.arch.lifecycle.MutableLiveData
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.RepositoryData.Status

/**
 * S为源始数据类型，D为目标数据类型
 */
abstract class ResourceBaseTransformer<S, D>: ITransformer<RepositoryData<S>, RepositoryData<D>> {

    override fun transform(source: RepositoryData<S>, dest: MutableLiveData<RepositoryData<D>>) {
        // Once dest holds ERROR it stays ERROR; setting the same value again dispatches it to
        // observers once more.
        if (dest.value != null && dest.value!!.status == Status.ERROR) {
            dest.value = dest.value
        } else if (source.status == Status.SUCCESS) {
            dest.value = RepositoryData(
                Status.SUCCESS,
                transformData(source.data!!, dest.value?.data), source.message
            )
        } else {
            // A repeated non-success status, e.g. LOADING then LOADING, is dropped so observers
            // are not notified twice.
            if (dest.value != null && dest.value!!.status == source.status) {
                return
            }
            dest.value = RepositoryData(source.status, null, source.message)
        }
    }

    abstract fun transformData(sourceData: S, destData: D?): D
}
