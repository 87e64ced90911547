/*
 * Backs a student's collection screen. It turns the current subject and resource-type filters into
 * JSON request bodies, sends them through CollectionRepository, and publishes the results as
 * LiveData on the main thread. Listing is paged: queryCollectionList clears the set of seen uids
 * and loads a page together with both summary lists, and loadMore requests currentPage + 1 and
 * appends it. Both drop items whose uid was already delivered. setCollectionStatus reports collect
 * and uncollect results through collectionStatusLiveData and the
 * updateCollectionId/deleteCollectionId pairs, which clearTempData and clearData reset.
 */
package com.renvivex.eclass.studentzone.viewmodel

import android.annotation.SuppressLint
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.renvivex.eclass.studentzone.common.subscribes
import com.renvivex.eclass.studentzone.repository.AbstractBaseRepository.Companion.JSON_MEDIA_TYPE
import com.renvivex.eclass.studentzone.repository.CollectionRepository
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.RepositorySubscriber
import com.renvivex.eclass.studentzone.repository.model.MaterialLink
import com.renvivex.eclass.studentzone.repository.model.collection.CollectionCapsuleModel
import com.renvivex.eclass.studentzone.repository.model.collection.CollectionEnThumbModel
import com.renvivex.eclass.studentzone.repository.model.collection.CollectionSummery
import com.renvivex.eclass.studentzone.repository.model.collection.CollectionWrapModel
import com.renvivex.eclass.studentzone.repository.remote.exception.ApiException
import com.renvivex.eclass.studentzone.vo.zone.ZoneTransformer
import com.renvivex.eclass.studentzone.vo.zone.collection.rep.CollectionStatusVO
import com.renvivex.eclass.studentzone.vo.zone.collection.rep.CollectionVO
import com.renvivex.eclass.studentzone.vo.zone.collection.request.CollectionFilterVO
import com.renvivex.eclass.studentzone.vo.zone.collection.request.CollectionPostVO
import com.renvivex.eclass.studentzone.vo.zone.collection.request.CollectionQueryVO

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer

import okhttp3.RequestBody.Companion.toRequestBody

class CollectionViewModel : BaseViewModel() {

    private val repository = CollectionRepository()

    private val transformer = ZoneTransformer()

    /**
     * Receives every page; CollectionVO.first is true for a page that replaces the list and false
     * for one that loadMore appends.
     */
    var collectionLiveData = MutableLiveData<RepositoryData<CollectionVO>>()

    var collectionStatusLiveData = MutableLiveData<RepositoryData<CollectionStatusVO>>()

    /**
     * Filled from the subject-grouped summary and replaced as a whole on each response, never
     * merged.
     */
    val subjectList = mutableListOf<CollectionSummery>()

    /**
     * Filled from the resource-type-grouped summary, replaced as a whole like subjectList.
     */
    val typeList = mutableListOf<CollectionSummery>()

    /**
     * A blank value adds no subject filter to the summary requests, while the list queries pass it
     * to addSubjectCode as it is; currentResType follows the same rule for resource types.
     */
    var currentSubjectCode = ""

    var currentSubjectName = MutableLiveData<String>()

    var currentResType = ""

    var currentResName = MutableLiveData<String>()

    /**
     * Holds (taskId, resourceId) of the item most recently collected; deleteCollectionId holds the
     * same pair for the item most recently uncollected.
     */
    var updateCollectionId = MutableLiveData<Pair<String, String>>()

    var deleteCollectionId = MutableLiveData<Pair<String, String>>()

    /**
     * uid of the record created by the last successful collect; it is emptied on uncollect and by
     * clearTempData.
     */
    var updateNewCollectId = ""

    /**
     * The last page that produced at least one new item. For example, if page 0 gives items,
     * currentPage is 0 and loadMore asks for page 1; if page 1 holds only known uids, currentPage
     * stays 0 and the next loadMore asks for page 1 again.
     */
    private var currentPage = 0

    /**
     * Holds (statusCode, uid) when getMaterialLink fails with one of its listed status codes.
     */
    var fetchResourceError = MutableLiveData<Pair<Int, String>>()

    /**
     * uids already sent through collectionLiveData since the last queryCollectionList or
     * clearData; it is used to drop repeats across pages.
     */
    private var recordSet = mutableSetOf<String>()

    /**
     * Refreshes only the two summary lists. Each summary is grouped by one dimension and filtered
     * by the other, so subject counts follow the chosen resource type and type counts follow the
     * chosen subject.
     */
    fun fetchFilterData() {
        val lessonFilter = CollectionFilterVO().apply {
            groupByFilter = "subject_code"
            if (currentResType.isNotBlank()) {
                addResourceTypeCode(currentResType)
            }
        }

        val resourceTypeFilter = CollectionFilterVO().apply {
            groupByFilter = "resource_type"
            if (currentSubjectCode.isNotBlank()) {
                addSubjectCode(currentSubjectCode)
            }
        }

        val lessonFilterBody = Gson().toJson(lessonFilter).toRequestBody(JSON_MEDIA_TYPE)

        val resourceTypeFilterBody = Gson().toJson(resourceTypeFilter).toRequestBody(JSON_MEDIA_TYPE)

        // combineLatest calls the combiner only after both requests have emitted, and runs it
        // before the observeOn switch; the lists are updated there, so onNext has nothing left to
        // do.
        Flowable.combineLatest(
                repository.getSubjectSummery(lessonFilterBody),
                repository.getSubjectSummery(resourceTypeFilterBody),
                BiFunction<List<CollectionSummery>, List<CollectionSummery>, Any> { t1, t2 ->
                    subjectList.clear()
                    subjectList.addAll(t1)
                    typeList.clear()
                    typeList.addAll(t2)
                    Any()
                })
                .toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribes(onNext = { }, onError = { })
    }

    fun queryCollectionList(pageNum: Int = 0) {
        // Clearing the seen set makes this a fresh listing, so items shown on earlier pages may
        // appear again.
        recordSet.clear()
        // Unlike the summary filters, the list query adds subject and type codes even when they
        // are blank.
        val collectionListQuery = CollectionQueryVO().apply {
            this.pageNum = pageNum
            addSubjectCode(currentSubjectCode)
            addResourceTypeCode(currentResType)
        }

        val lessonFilter = CollectionFilterVO().apply {
            groupByFilter = "subject_code"
            if (currentResType.isNotBlank()) {
                addResourceTypeCode(currentResType)
            }
        }

        val resourceTypeFilter = CollectionFilterVO().apply {
            groupByFilter = "resource_type"
            if (currentSubjectCode.isNotBlank()) {
                addSubjectCode(currentSubjectCode)
            }
        }

        val bodyCollectionList = Gson().toJson(collectionListQuery).toRequestBody(JSON_MEDIA_TYPE)

        val lessonFilterBody = Gson().toJson(lessonFilter).toRequestBody(JSON_MEDIA_TYPE)

        val resourceTypeFilterBody = Gson().toJson(resourceTypeFilter).toRequestBody(JSON_MEDIA_TYPE)

        // The page is emitted only once the list request and both summary requests have all
        // produced a value, so the summaries and the page arrive together.
        Flowable.combineLatest(repository.getCollectionList(bodyCollectionList),
                repository.getSubjectSummery(lessonFilterBody),
                repository.getSubjectSummery(resourceTypeFilterBody),
                io.reactivex.functions.Function3<CollectionWrapModel, List<CollectionSummery>, List<CollectionSummery>, CollectionVO> { t1,
                                                                                                                                        t2,
                                                                                                                                        t3 ->
                    val collectionVO = CollectionVO()
                    transformer.transferCollection(t1, collectionVO)
                    subjectList.clear()
                    subjectList.addAll(t2)
                    typeList.clear()
                    typeList.addAll(t3)
                    collectionVO
                })
                .toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribes(onNext = { collectionVO ->
                    // Skip items already shown and duplicates within the page
                    val data = collectionVO.data.filter {
                        // Example: if recordSet is {a, b} and the page returns [b, c, c, d], the
                        // result is [c, d].
                        it.uid !in recordSet
                    }.distinctBy { it.uid } as MutableList<CollectionVO.CollectionItem>
                    if (data.isNotEmpty()) {
                        // The page counter advances only when this page added something new;
                        // otherwise loadMore would skip a page.
                        currentPage = pageNum
                    }
                    collectionVO.data = data
                    collectionVO.first = true
                    recordSet.addAll(data.map { it.uid })
                    collectionLiveData.value = RepositoryData.success(collectionVO)
                }, onError = {
                    if (it is ApiException) {
                        // Code -17 maps to "network_error" and any other ApiException maps to
                        // "server_error"; errors of other types post nothing.
                        collectionLiveData.value = RepositoryData.error(if (it.code == -17) "network_error" else "server_error")
                    }
                })
    }

    /**
     * Each call returns its own LiveData, which starts as loading and is then set by the request's
     * result.
     */
    fun getMaterialLink(uid: String, ignoreError: Boolean = false): LiveData<RepositoryData<MaterialLink>> {
        val materialModel = MutableLiveData<RepositoryData<MaterialLink>>()
        materialModel.value = RepositoryData.loading()
        repository.getCollectionMaterialLink(uid).observeOn(AndroidSchedulers.mainThread()).subscribe(object : RepositorySubscriber<MaterialLink>() {
            override fun onNext(t: MaterialLink) {
                materialModel.value = RepositoryData.success(t)
            }

            override fun onError(t: Throwable?) {
                // Unless ignoreError is set, an ApiException whose statusCode is in this list
                // posts an error that carries the code, and also publishes (statusCode, uid) to
                // fetchResourceError for screen-level handling.
                if (!ignoreError && t is ApiException && t.statusCode in arrayOf(
                                6531,
                                6532,
                                6533,
                                6465
                        )) {
                    materialModel.value = RepositoryData.error("Error", errorCode = t.statusCode)
                    fetchResourceError.value = Pair(t.statusCode, uid)
                }
                materialModel.value = RepositoryData.error("Error", null)
            }
        })
        return materialModel
    }

    /**
     * Only success is set here, by overriding onNext; every other outcome is left to
     * RepositorySubscriber.
     */
    fun getEnDetail(uid: String): LiveData<RepositoryData<CollectionEnThumbModel>> {
        val data = MutableLiveData<RepositoryData<CollectionEnThumbModel>>()
        data.value = RepositoryData.loading()
        repository.getEnDetail(uid).observeOn(AndroidSchedulers.mainThread()).subscribe(object : RepositorySubscriber<CollectionEnThumbModel>() {
            override fun onNext(t: CollectionEnThumbModel) {
                data.value = RepositoryData.success(t)
            }
        })
        return data
    }

    /**
     * Same pattern as getEnDetail, but for the capsule detail endpoint.
     */
    fun getCapsuleDetail(uid: String): LiveData<RepositoryData<CollectionCapsuleModel>> {
        val data = MutableLiveData<RepositoryData<CollectionCapsuleModel>>()
        data.value = RepositoryData.loading()
        repository.getCapsuleDetail(uid).observeOn(AndroidSchedulers.mainThread()).subscribe(object : RepositorySubscriber<CollectionCapsuleModel>() {
            override fun onNext(t: CollectionCapsuleModel) {
                data.value = RepositoryData.success(t)
            }
        })
        return data
    }

    /**
     * Publishes loading first, then either the current state or "error". The fifth constructor
     * argument is true here and is left at its default by the results from setCollectionStatus.
     */
    @SuppressLint("CheckResult")
    fun fetchCollectionStatus(taskId: String, resourceId: String) {
        collectionStatusLiveData.value = RepositoryData.loading()
        repository.getCollectionStatus(taskId, resourceId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ collectionStatusModel ->
                    collectionStatusLiveData.value = RepositoryData
                            .success(CollectionStatusVO(taskId, resourceId, collectionStatusModel.exists, collectionStatusModel.uid, true))
                }, { throwable ->
                    collectionStatusLiveData.value = RepositoryData.error("error")
                })
    }

    @SuppressLint("CheckResult")
    fun setCollectionStatus(
            taskId: String,
            resourceId: String,
            publisherId: String,
            type: Int,
            subjectCode: String,
            idAdd: Boolean,
            collectRecordId: String = "",
            courseWareId: String = "",
            originId: String
    ) {
        // Adding needs a non-blank originId; without one the call returns and no LiveData changes.
        // Removing does not check it.
        if (originId.isBlank() && idAdd) {
            return
        }
        // sourceType is always 1 and sourceId takes taskId; for type 11 the resourceId is also
        // sent as capsuleId.
        val collectionPost = CollectionPostVO().apply {
            this.resourceId = resourceId
            this.sourceId = taskId
            this.teacherId = publisherId
            this.sourceType = 1
            this.subjectCode = subjectCode
            this.courseWareId = courseWareId
            this.extra.originId = originId
            if (type == 11) {
                this.capsuleId = resourceId
            }
        }
        val bodyCollectionPost = Gson().toJson(collectionPost).toRequestBody(JSON_MEDIA_TYPE)
        // Routing: adding with a blank courseWareId uses the general endpoint. With a
        // courseWareId, type 6 uses the En endpoint, type 11 uses the capsule endpoint, and any
        // other type sends no request.
        if (idAdd) {
            if (courseWareId.isBlank()) {
                repository.setCollectionStatus(bodyCollectionPost).observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ collectionStatusModel ->
                            deleteCollectionId.value = null
                            // The earlier delete signal is cleared before the update pair is set,
                            // so an observer of both sees only this collect.
                            updateNewCollectId = collectionStatusModel.uid
                            updateCollectionId.value = Pair(taskId, resourceId)
                            collectionStatusLiveData.value = RepositoryData
                                    .success(CollectionStatusVO(taskId, resourceId, true, collectionStatusModel.uid))
                        }, { throwable ->
                            collectionStatusLiveData.value = RepositoryData.error("error")
                        })
            } else {
                if (type == 6) {
                    repository.setEnCollectionStatus(bodyCollectionPost).observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ collectionStatusModel ->
                                deleteCollectionId.value = null
                                updateNewCollectId = collectionStatusModel.uid
                                updateCollectionId.value = Pair(taskId, resourceId)
                                collectionStatusLiveData.value = RepositoryData
                                        .success(CollectionStatusVO(taskId, resourceId, true, collectionStatusModel.uid))
                            }, { throwable ->
                                collectionStatusLiveData.value = RepositoryData.error("error")
                            })
                } else if (type == 11) {
                    repository.setCapsuleCollectionStatus(bodyCollectionPost).observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ collectionStatusModel ->
                                deleteCollectionId.value = null
                                updateNewCollectId = collectionStatusModel.uid
                                updateCollectionId.value = Pair(taskId, resourceId)
                                collectionStatusLiveData.value = RepositoryData
                                        .success(CollectionStatusVO(taskId, resourceId, true, collectionStatusModel.uid))
                            }, { throwable ->
                                collectionStatusLiveData.value = RepositoryData.error("error")
                            })
                }
            }
        } else {
            // Removal is keyed by collectRecordId, not resourceId, and its success reports
            // collectRecordId as the uid with exists set to false.
            repository.delCollectionStatus(collectRecordId).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        updateNewCollectId = ""
                        deleteCollectionId.value = Pair(taskId, resourceId)
                        collectionStatusLiveData.value = RepositoryData
                                .success(CollectionStatusVO(taskId, resourceId, false, collectRecordId))
                    }, { throwable ->
                        collectionStatusLiveData.value = RepositoryData.error("error")
                    })
        }
    }

    /**
     * Resets the filters and the listing state, so a following queryCollectionList starts with
     * blank codes and an empty seen set.
     */
    fun clearData() {
        collectionLiveData.value = null
        collectionStatusLiveData.value = null
        currentSubjectName.value = null
        currentResName.value = null
        deleteCollectionId.value = null
        currentResType = ""
        currentSubjectCode = ""
        subjectList.clear()
        recordSet.clear()
    }

    @SuppressLint("CheckResult")
    fun loadMore() {
        // Asks for the page after the last one that produced new items.
        val toPage = currentPage + 1
        val collectionListQuery = CollectionQueryVO().apply {
            this.pageNum = toPage
            addSubjectCode(currentSubjectCode)
            addResourceTypeCode(currentResType)
        }
        val bodyCollectionList = Gson().toJson(collectionListQuery).toRequestBody(JSON_MEDIA_TYPE)
        // map comes after observeOn, so the conversion to CollectionVO runs on the main thread.
        repository.getCollectionList(bodyCollectionList).observeOn(AndroidSchedulers.mainThread()).map {
            val collectionVO = CollectionVO()
            transformer.transferCollection(it, collectionVO)
            collectionVO
        }.subscribe(Consumer { collectionVO ->
            val data = collectionVO.data.filter { it.uid !in recordSet }.distinctBy { it.uid } as MutableList<CollectionVO.CollectionItem>
            if (data.isNotEmpty()) {
                currentPage = toPage
            }
            collectionVO.data = data
            // first = false tells observers to append these items rather than replace the list.
            collectionVO.first = false
            recordSet.addAll(data.map { it.uid })
            collectionLiveData.value = RepositoryData.success(collectionVO)
        }, Consumer { throwable ->
            collectionStatusLiveData.value = RepositoryData.error("error")
        })
    }

    /**
     * Clears the one-shot signals; LiveData redelivers its last value to new observers, so
     * uncleared pairs would fire again.
     */
    fun clearTempData() {
        deleteCollectionId.value = null
        updateCollectionId.value = null
        fetchResourceError.value = null
        updateNewCollectId = ""
    }

    /**
     * Clears only fetchResourceError and leaves the other signals as they are.
     */
    fun clearErrorDara() {
        fetchResourceError.value = null
    }

    /**
     * Deletes the collection record with this uid, then reloads only the summary lists so their
     * counts reflect the removal; the loaded page is not refreshed, and a failure is ignored.
     */
    fun removeUnavailableRes(uid: String) {
        repository.delCollectionStatus(uid).observeOn(AndroidSchedulers.mainThread()).subscribe({
            fetchFilterData()
        }, { })
    }
}
