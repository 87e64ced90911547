/*
 * Backs a student's collection screen. It loads a paged list of collected items together with
 * subject and resource-type filter summaries, checks and toggles whether a resource is collected,
 * and fetches the detail for playback, English and capsule items. Each request serialises a VO to
 * a JSON body with Gson, calls a CollectionRepository stream, switches to the main thread and
 * publishes the result as RepositoryData or a Pair into LiveData. The paging counter, the set of
 * loaded uids, the filter code strings and the summary lists are shared state. queryCollectionList
 * has to run before loadNextPage, because it resets the uid set and supplies the summaries that
 * buildFilterList reads.
 */
package com.renvivex.eclass.studentzone.myzone.viewmodel

import android.annotation.SuppressLint
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.renvivex.eclass.studentzone.common.subscribeBy
import com.renvivex.eclass.studentzone.myzone.InitContentProvider
import com.renvivex.eclass.studentzone.myzone.R
import com.renvivex.eclass.studentzone.repository.CollectionRepository
import com.renvivex.eclass.studentzone.myzone.vo.zone.ZoneTransformer
import com.renvivex.eclass.studentzone.myzone.vo.zone.collection.CollectionResFilterVO
import com.renvivex.eclass.studentzone.myzone.vo.zone.collection.rep.CollectionStatusVO
import com.renvivex.eclass.studentzone.myzone.vo.zone.collection.rep.CollectionVO
import com.renvivex.eclass.studentzone.myzone.vo.zone.collection.request.CollectionFilterVO
import com.renvivex.eclass.studentzone.myzone.vo.zone.collection.request.CollectionPostVO
import com.renvivex.eclass.studentzone.myzone.vo.zone.collection.request.CollectionQueryVO
import com.renvivex.eclass.studentzone.repository.AbstractBaseRepository
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.RepositorySubscriber
import com.renvivex.eclass.studentzone.repository.model.MaterialLink
import com.renvivex.eclass.studentzone.repository.model.collection.CollectionCapsuleModel
import com.renvivex.eclass.studentzone.repository.model.collection.CollectionEnThumbModel
import com.renvivex.eclass.studentzone.repository.model.collection.CollectionSummery
import com.renvivex.eclass.studentzone.repository.model.collection.CollectionWrapModel
import com.renvivex.eclass.studentzone.repository.remote.exception.ApiException
import com.renvivex.eclass.studentzone.viewmodel.BaseViewModel
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function3
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Every LiveData here holds a nullable value so that clearCollectionState and clearSelection can
 * reset observers to null. collectPairLiveData becomes null after a successful collect and
 * (taskId, resourceId) after a successful removal. cancelPairLiveData gets (taskId, resourceId)
 * only after a successful collect.
 */
class CollectionViewModel : BaseViewModel() {

    /**
     * 数据
     */
    val collectionLiveData = MutableLiveData<RepositoryData<CollectionVO>?>()
    /**
     * Receives loading, success and error from queryCollectStatus and submitCollection, and also
     * the error from a failed loadNextPage.
     */
    val statusLiveData = MutableLiveData<RepositoryData<CollectionStatusVO>?>()

    /**
     * 客户端检测是否可收录
     */
    val collectPairLiveData = MutableLiveData<Pair<String, String>?>()

    /**
     * 取消收录撤销CallBack
     */
    val cancelPairLiveData = MutableLiveData<Pair<String, String>?>()

    /**
     * 回看错误
     */
    val errorLiveData = MutableLiveData<Pair<Int, String>?>()

    /**
     * 收录接口
     */
    private val collectionRepository = CollectionRepository()

    /**
     * 收录对象转换器
     */
    private val transformer = ZoneTransformer()

    /**
     * 筛选项
     */
    private val subjectSummaries: MutableList<CollectionSummery> = mutableListOf()

    /**
     * Like subjectSummaries, this list is replaced as a whole each time the combined query in
     * queryCollectionList emits, and buildFilterList reads it.
     */
    private val resourceSummaries: MutableList<CollectionSummery> = mutableListOf()

    /**
     * 学科筛选项
     */
    var subjectCodes: String = ""

    /**
     * 学科
     */
    val subjectLiveData = MutableLiveData<String?>()

    /**
     * 资源类型筛选项
     */
    var resourceTypeCodes: String = ""

    /**
     * 资源类型
     */
    val resourceTypeLiveData = MutableLiveData<String?>()

    // 当前更新收录资源的记录的uid
    var selectedUid: String = ""

    // 已加载的收录记录的 uid 集合，根据这个集合去除已加载的资源
    private val selectedUids = mutableSetOf<String>()

    /**
     * Last page that returned at least one new item. loadNextPage asks for pageNum + 1 and
     * advances only when new items arrive. Example: with pageNum 2, if page 3 returns only uids
     * already loaded, pageNum stays 2 and the next call requests page 3 again.
     */
    private var pageNum = 0

    /**
     * Loads the first page, or reloads it after a filter change, together with both filter
     * summaries, and marks the result with isFirst = true.
     */
    fun queryCollectionList(page: Int) {
        // Clears the uid set so a reload is not filtered against items from earlier pages.
        selectedUids.clear()

        //资源筛选参数
        val collectionQueryVO = CollectionQueryVO().apply {
            pageNum = page
            addSubjectCode(subjectCodes)
            // Resource type codes are kept dash-separated (buildFilterList splits them on "-") but
            // sent comma-separated. Example: "a-b" is sent as "a,b".
            addResourceTypeCode(resourceTypeCodes.replace("-", ","))
        }

        val subjectFilterVO = CollectionFilterVO().apply {
            // The two summary requests differ only in groupByFilter, and both go through
            // getSubjectSummery.
            groupByFilter = "subject_code"
        }

        val resourceTypeFilterVO = CollectionFilterVO().apply {
            groupByFilter = "resource_type"
        }

        val queryVOBody = Gson().toJson(collectionQueryVO)
            .toRequestBody(AbstractBaseRepository.jsonMediaType)

        val subjectFilterVOBody = Gson().toJson(subjectFilterVO)
            .toRequestBody(AbstractBaseRepository.jsonMediaType)

        val resourceTypeFIlterBody = Gson().toJson(resourceTypeFilterVO)
            .toRequestBody(AbstractBaseRepository.jsonMediaType)

        // combineLatest emits only after all three requests have emitted at least once, and emits
        // again if any of them emits later. An error from any one of them ends the chain in
        // onError.
        Flowable.combineLatest(
            collectionRepository.getCollectionList(queryVOBody),
            collectionRepository.getSubjectSummery(subjectFilterVOBody),
            collectionRepository.getSubjectSummery(resourceTypeFIlterBody),
            Function3<CollectionWrapModel, List<CollectionSummery>, List<CollectionSummery>, CollectionVO> { t1, t2, t3 ->
                val collectionVO = CollectionVO()
                // Fills the empty VO from the wrapped list response; the summaries play no part in
                // the returned VO.
                transformer.transferCollection(t1, collectionVO)

                // The summaries are replaced, not appended, so the filter list matches the latest
                // response.
                subjectSummaries.clear()
                subjectSummaries.addAll(t2)

                resourceSummaries.clear()
                resourceSummaries.addAll(t3)

                collectionVO
            }).toObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onNext = { collectionVO ->
                    //过滤掉已加载的资源
                    val collect =
                        collectionVO.data.filter { item -> !selectedUids.contains(item.uid) }

                    //过滤重复的
                    val collectionList =
                        collect.distinctBy { arg -> arg.uid } as MutableList<CollectionVO.CollectionItem>

                    if (collectionList.isNotEmpty()) {
                        // Because the uid set was just cleared, the filter above drops only uids
                        // repeated within this response. The page is recorded only if something is
                        // left.
                        this.pageNum = page
                    }

                    collectionVO.data = collectionList

                    collectionVO.isFirst = true

                    //收录记录的 uid
                    selectedUids.addAll(collectionVO.data.map { item ->
                        item.uid
                    })

                    collectionLiveData.value =
                            RepositoryData.success(collectionVO)
                },
                onError = {
                    if (it is ApiException) {
                        // Only an ApiException is published: code -17 maps to "network_error" and
                        // any other code to "server_error". Any other Throwable leaves
                        // collectionLiveData unchanged.
                        collectionLiveData.value =
                            RepositoryData.error(if (it.code == -17) {
                                "network_error"
                            } else {
                                "server_error"
                            })
                    }
                })
    }

    /**
     * True when either summary list holds at least one entry.
     */
    fun hasSummaries() = subjectSummaries.size + resourceSummaries.size > 0

    /**
     * 获取回看详情
     */
    fun getMaterialLink(
        uid: String,
        silent: Boolean = false
    ): LiveData<RepositoryData<MaterialLink>> {
        // Each call makes a new LiveData that starts in loading, so the caller must observe the
        // returned object and not a shared field.
        val materialLiveData = MutableLiveData<RepositoryData<MaterialLink>>()
        materialLiveData.value = RepositoryData.loading()
        collectionRepository.getCollectionMaterialLink(uid)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : RepositorySubscriber<MaterialLink>() {
                override fun onNext(t: MaterialLink) {
                    materialLiveData.value = RepositoryData.success(t)
                }

                override fun onError(e: Throwable) {
                    // With silent set, or for an error that is not an ApiException, the coded
                    // error and errorLiveData are skipped.
                    if (!silent && e is ApiException) {
                        // Only these status codes produce an error that carries the code and a
                        // (statusCode, uid) pair in errorLiveData.
                        val errorCodes = arrayOf(6531, 6532, 6533, 6465)

                        if (errorCodes.contains(e.statusCode)) {
                            materialLiveData.value =
                                RepositoryData.error("Error", null, e.statusCode)

                            errorLiveData.value = Pair(e.statusCode, uid)
                        }
                    }
                    // This runs for every error, after the branch above, so the last value set is
                    // always the plain error without a status code. The code then remains only in
                    // errorLiveData.
                    materialLiveData.value = RepositoryData.error("Error", null)
                }
            })
        return materialLiveData
    }

    /**
     * 获取英文收录详情
     */
    fun getEnDetail(uid: String): LiveData<RepositoryData<CollectionEnThumbModel>> {
        // Only onNext is overridden here, so what happens on error is left to
        // RepositorySubscriber.
        val mutableLiveData = MutableLiveData<RepositoryData<CollectionEnThumbModel>>()
        mutableLiveData.value = RepositoryData.loading()
        collectionRepository.getEnDetail(uid)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : RepositorySubscriber<CollectionEnThumbModel>() {
                override fun onNext(t: CollectionEnThumbModel) {
                    mutableLiveData.value = RepositoryData.success(t)
                }
            })
        return mutableLiveData
    }

    /**
     * 获取胶囊资源详情
     */
    fun getCapsuleDetail(uid: String): LiveData<RepositoryData<CollectionCapsuleModel>> {
        // Same pattern as getEnDetail: the LiveData starts in loading, and the error path is left
        // to RepositorySubscriber.
        val mutableLiveData = MutableLiveData<RepositoryData<CollectionCapsuleModel>>()
        mutableLiveData.value = RepositoryData.loading()
        collectionRepository.getCapsuleDetail(uid)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : RepositorySubscriber<CollectionCapsuleModel>() {
                override fun onNext(t: CollectionCapsuleModel) {
                    mutableLiveData.value = RepositoryData.success(t)
                }
            })
        return mutableLiveData
    }

    /**
     * Sets loading first, then publishes the server's exists flag and uid. The fifth constructor
     * argument (true) is passed only here, while the results from submitCollection use four
     * arguments.
     */
    @SuppressLint("CheckResult")
    fun queryCollectStatus(taskId: String, resourceId: String) {
        statusLiveData.value = RepositoryData.loading()
        collectionRepository.getCollectionStatus(taskId, resourceId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                statusLiveData.value =
                    RepositoryData.success(
                        CollectionStatusVO(
                            taskId,
                            resourceId,
                            it.exists,
                            it.uid,
                            true
                        )
                    )
            }, Consumer {
                statusLiveData.value = RepositoryData.error("error")
            })
    }

    /**
     * When collect is true and originId is blank, the method returns before any request or
     * LiveData change. Removal (collect false) has no such guard.
     */
    @SuppressLint("CheckResult")
    fun submitCollection(
        taskId: String,
        resourceId: String,
        publisherId: String,
        collectType: Int,
        subjectCode: String,
        collect: Boolean,
        collectRecordId: String,
        courseWareId: String,
        originId: String
    ) {

        //如果无法判断是否可收录
        if (originId.isBlank() && collect) return
        val resourceCollectionVO = CollectionPostVO().apply {
            this.resourceId = resourceId
            this.sourceId = taskId
            this.teacherId = publisherId
            this.sourceType = 1
            this.subjectCode = subjectCode
            this.courseWareId = courseWareId
            this.extra.originId = originId
            //胶囊资源
            if (collectType == 11) {
                // Only capsule collections (type 11) also send the resource id as capsuleId.
                this.capsuleId = resourceId
            }
        }
        val body = Gson().toJson(resourceCollectionVO)
            .toRequestBody(AbstractBaseRepository.jsonMediaType)
        // Branch order matters: a blank courseWareId always picks the ordinary endpoint, whatever
        // the collectType, so type 6 with a blank courseWareId is not sent to the English
        // endpoint. A non-blank courseWareId with a type other than 6 or 11 sends no request and
        // changes no LiveData.
        if (collect) {
            if (courseWareId.isBlank()) {
                //收录普通同步课回看
                collectionRepository.setCollectionStatus(body)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {
                        // Success steps: clear the collect pair, remember the new record uid,
                        // publish the cancel pair, then publish the status as collected with that
                        // uid.
                        collectPairLiveData.value = null
                        selectedUid = it.uid
                        cancelPairLiveData.value = Pair(taskId, resourceId)
                        statusLiveData.value = RepositoryData.success(
                            CollectionStatusVO(
                                taskId,
                                resourceId,
                                true,
                                it.uid
                            )
                        )
                    }, Consumer {
                        statusLiveData.value = RepositoryData.error("error")
                    })
            } else if (collectType == 6) {
                //收录英文同步课回看
                collectionRepository.setEnCollectionStatus(body)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {
                        // Same success steps as the ordinary branch, but for the English endpoint.
                        collectPairLiveData.value = null
                        selectedUid = it.uid
                        cancelPairLiveData.value = Pair(taskId, resourceId)
                        statusLiveData.value = RepositoryData.success(
                            CollectionStatusVO(
                                taskId,
                                resourceId,
                                true,
                                it.uid
                            )
                        )
                    }, Consumer {
                        statusLiveData.value = RepositoryData.error("error")
                    })
            } else if (collectType == 11) {
                //收录胶囊回看
                collectionRepository.setCapsuleCollectionStatus(body)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {
                        // Same success steps, for the capsule endpoint.
                        collectPairLiveData.value = null
                        selectedUid = it.uid
                        cancelPairLiveData.value = Pair(taskId, resourceId)
                        statusLiveData.value = RepositoryData.success(
                            CollectionStatusVO(
                                taskId,
                                resourceId,
                                true,
                                it.uid
                            )
                        )
                    }, Consumer {
                        statusLiveData.value = RepositoryData.error("error")
                    })
            }

        } else {
            // Removal is keyed by collectRecordId, not by resourceId. On success it clears
            // selectedUid, publishes the collect pair and reports the status as not collected,
            // with collectRecordId in the uid slot.
            collectionRepository.delCollectionStatus(collectRecordId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    selectedUid = ""
                    collectPairLiveData.value = Pair(taskId, resourceId)
                    statusLiveData.value =
                        RepositoryData.success(
                            CollectionStatusVO(
                                taskId,
                                resourceId,
                                false,
                                collectRecordId
                            )
                        )
                }, Consumer {
                    statusLiveData.value = RepositoryData.error("error")
                })
        }
    }

    /**
     * Resets the list, status, filter LiveData and filter codes. cancelPairLiveData,
     * errorLiveData, resourceSummaries, selectedUid and pageNum are left as they are.
     */
    fun clearCollectionState() {
        collectionLiveData.value = null
        statusLiveData.value = null
        subjectLiveData.value = null
        resourceTypeLiveData.value = null
        collectPairLiveData.value = null
        resourceTypeCodes = ""
        subjectCodes = ""
        subjectSummaries.clear()
        selectedUids.clear()
    }

    @SuppressLint("CheckResult")
    fun loadNextPage() {
        // Builds the same query as queryCollectionList with the current filter codes, but with
        // pageNum + 1 and without the summary requests.
        val currentPage = this.pageNum + 1
        val collectionQueryVO = CollectionQueryVO().apply {
            pageNum = currentPage
            addSubjectCode(subjectCodes)
            addResourceTypeCode(resourceTypeCodes.replace("-", ","))
        }
        val queryVOBody = Gson().toJson(collectionQueryVO)
            .toRequestBody(AbstractBaseRepository.jsonMediaType)
        // observeOn comes before map here, so the conversion to CollectionVO runs on the main
        // thread.
        collectionRepository.getCollectionList(queryVOBody)
            .observeOn(AndroidSchedulers.mainThread())
            .map { collectionWrapModel ->
                val collectionVO = CollectionVO()
                transformer.transferCollection(collectionWrapModel, collectionVO)
                collectionVO
            }
            .subscribe(Consumer {
                //过滤掉已加载的资源
                val collect =
                    it.data.filter { item -> !selectedUids.contains(item.uid) }

                //过滤重复的
                val collectionList =
                    collect.distinctBy { arg -> arg.uid } as MutableList<CollectionVO.CollectionItem>

                // Items already in selectedUids are dropped first, so a page that overlaps earlier
                // pages can come out empty and leave pageNum unchanged.
                if (collectionList.isNotEmpty()) {
                    this.pageNum = currentPage
                }

                it.data = collectionList
                // isFirst separates results of this method (false) from those of
                // queryCollectionList (true) in the shared collectionLiveData.
                it.isFirst = false

                selectedUids.addAll(it.data.map { item -> item.uid })

                collectionLiveData.value =
                    RepositoryData.success(it)
            }, Consumer {
                // A paging error goes to statusLiveData, not collectionLiveData, so list observers
                // see no change.
                statusLiveData.value = RepositoryData.error("error")
            })
    }

    /**
     * Resets the per-item collect and cancel state, the error pair and the current record uid, but
     * leaves the list and the filters as they are.
     */
    fun clearSelection() {
        collectPairLiveData.value = null
        cancelPairLiveData.value = null
        errorLiveData.value = null
        selectedUid = ""
    }

    fun clearError() {
        errorLiveData.value = null
    }

    /**
     * Removes the record and ignores the outcome: both consumers are empty, so no LiveData changes
     * on success or error.
     */
    fun cancelCollect(uid: String) {
        collectionRepository.delCollectionStatus(uid)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { }, Consumer { })
    }

    /**
     * 生成筛选列表，以空的数据项代替分割样式
     */
    fun buildFilterList(): List<CollectionResFilterVO> {
        // Builds a flat list: a header entry with a null code, then one entry per summary. Group 1
        // holds subjects and group 2 holds resource types.
        val filterList = mutableListOf<CollectionResFilterVO>()

        //课程筛选项
        val subjectName = InitContentProvider.getAppContext().getString(R.string.course)
        filterList.add(CollectionResFilterVO(subjectName, null, 1, false))

        // Subject codes are split on "," but type codes on "-", matching how each string is
        // stored. Example: subjectCodes "a,b" marks the summaries whose value is a or b as
        // selected.
        val selectCodes = subjectCodes.split(",")
        subjectSummaries.forEach {
            val itemName = it.text
            val itemCode = it.value
            val selected = selectCodes.contains(it.value)
            filterList.add(CollectionResFilterVO(itemName, itemCode, 1, selected))
        }

        //资源筛选项
        val typeName = InitContentProvider.getAppContext().getString(R.string.resource_type)
        filterList.add(CollectionResFilterVO(typeName, null, 2, false))

        // Resource type codes use "-" as the separator, the form that queryCollectionList converts
        // to commas before sending.
        val selectTypeCodes = resourceTypeCodes.split("-")
        resourceSummaries.forEach {
            val itemName = it.text
            val itemCode = it.value
            val selected = selectTypeCodes.contains(it.value)
            filterList.add(CollectionResFilterVO(itemName, itemCode, 2, selected))
        }

        return filterList
    }
}
