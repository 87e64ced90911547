/*
 * Carries a repository result's load status into a LiveData of another data type, and a subclass
 * converts the payload in transformData. transformData also gets the data already held by the
 * destination, so it can merge or reuse it. Once the destination is ERROR, it stays ERROR.
 */
package com.renvivex.eclass.studentzone.exercise.common.transformer

import android.arch.lifecycle.MutableLiveData

import com.renvivex.eclass.studentzone.common.transformer.ITransformer
import com.renvivex.eclass.studentzone.repository.RepositoryData

abstract class ResourceBaseTransformer<S, D>: ITransformer<RepositoryData<S>, RepositoryData<D>> {

    /**
     * 处理加载状态
     */
    override fun transform(source: RepositoryData<S>, dest: MutableLiveData<RepositoryData<D>>) {
        if (dest.value?.status == RepositoryData.Status.ERROR) {
            // 已处于错误状态时保持该状态，不被后续结果覆盖
            dest.value = dest.value
            return
        }

        if (source.status == RepositoryData.Status.SUCCESS) {
            // A SUCCESS source must carry non-null data, because the data is forced with !!.
            dest.value = RepositoryData(
                    RepositoryData.Status.SUCCESS,
                    transformData(source.data!!, dest.value?.data),
                    source.message
            )
        } else {
            // A repeated status is skipped so it is not emitted twice, for example LOADING after
            // LOADING. A new non-success status clears the previous data.
            if (dest.value?.status == source.status) return
            dest.value = RepositoryData(source.status, null, source.message)
        }
    }

    abstract fun transformData(sourceData: S, previousData: D?): D
}
