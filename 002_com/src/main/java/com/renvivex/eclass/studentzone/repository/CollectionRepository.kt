/*
 * Exposes the collection-related web service calls as Flowables. Each method builds its call
 * through WebServiceFactory.instance and returns it wrapped by getNetworkBoundData, which comes
 * from BaseRepository. No method adds fields or changes arguments. Callers pass ready-made request
 * bodies for list, summary and set calls, and plain ids for the detail, status and delete calls.
 */
package com.renvivex.eclass.studentzone.repository

import com.renvivex.eclass.studentzone.repository.model.MaterialLink
import com.renvivex.eclass.studentzone.repository.model.collection.CollectionCapsuleModel
import com.renvivex.eclass.studentzone.repository.model.collection.CollectionEnThumbModel
import com.renvivex.eclass.studentzone.repository.model.collection.CollectionStatusModel
import com.renvivex.eclass.studentzone.repository.model.collection.CollectionSummery
import com.renvivex.eclass.studentzone.repository.model.collection.CollectionWrapModel
import com.renvivex.eclass.studentzone.repository.remote.WebServiceFactory

import io.reactivex.Flowable

import okhttp3.RequestBody

class CollectionRepository: BaseRepository() {

    /**
     * The caller builds the request body, and it goes to the service as given.
     */
    fun getCollectionList(body: RequestBody): Flowable<CollectionWrapModel> {
        return getNetworkBoundData(WebServiceFactory.instance.getCollectionList(body))
    }

    //get subject summery
    fun getSubjectSummery(body: RequestBody): Flowable<List<CollectionSummery>> {
        return getNetworkBoundData(WebServiceFactory.instance.getCollectionSummery(body))
    }

    //增强图文详情
    fun getEnDetail(uid: String): Flowable<CollectionEnThumbModel> {
        return getNetworkBoundData(WebServiceFactory.instance.getCollectionENDetail(uid))
    }

    //胶囊详情
    fun getCapsuleDetail(uid: String): Flowable<CollectionCapsuleModel> {
        return getNetworkBoundData(WebServiceFactory.instance.getCollectionCapsuleDetail(uid))
    }

    //获取收藏
    fun getCollectionStatus(sourceId: String, resourceId: String): Flowable<CollectionStatusModel> {
        // The source id and resource id are passed as two separate arguments, in this order.
        return getNetworkBoundData(WebServiceFactory.instance.getCollectionStatus(sourceId, resourceId))
    }

    //设置收藏
    fun setCollectionStatus(body: RequestBody): Flowable<CollectionStatusModel> {
        // This method, setEnCollectionStatus and setCapsuleCollectionStatus all return
        // CollectionStatusModel. Which kind of item is set depends only on the service method
        // called.
        return getNetworkBoundData(WebServiceFactory.instance.setCollectionStatus(body))
    }

    //设置收藏->增强图文
    fun setEnCollectionStatus(body: RequestBody): Flowable<CollectionStatusModel> {
        return getNetworkBoundData(WebServiceFactory.instance.setEnCollectionStatus(body))
    }

    //设置收藏->胶囊
    fun setCapsuleCollectionStatus(body: RequestBody): Flowable<CollectionStatusModel> {
        return getNetworkBoundData(WebServiceFactory.instance.setCapsuleCollectionStatus(body))
    }

    //删除收藏
    fun delCollectionStatus(uid: String): Flowable<Boolean> {
        // Unlike the other calls, this one yields a plain Boolean rather than a model.
        return getNetworkBoundData(WebServiceFactory.instance.delCollectionStatus(uid))
    }

    fun getCollectionMaterialLink(uid: String): Flowable<MaterialLink> {
        // Takes a uid, calls getCollectionDetail and types the result as MaterialLink.
        return getNetworkBoundData(WebServiceFactory.instance.getCollectionDetail(uid))
    }
}
