/*
 * Opens an asset's display screen on click, using the EnWebView's tag as a one-entry cache of the
 * asset's URL. While the tag is blank, a click fetches the URL from one of the adapter's two view
 * models, stores it in the tag and passes it to TaskResShowActivity.start. Later clicks reuse the
 * tag and skip the fetch.
 */
package com.renvivex.eclass.studentzone.ui.activity.zone

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.view.View
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.ui.activity.TaskResShowActivity
import com.renvivex.eclass.studentzone.ui.widget.en.EnWebView
import com.renvivex.eclass.studentzone.vo.task.StudyTaskVO

internal class AssetsClickListener(
    private val adapter: GroupCooperationActivity.AssetsPagerAdapter,
    private val webView: EnWebView,
    private val bean: StudyTaskVO.Assert,
    private val assets: List<StudyTaskVO.Assert>
) : View.OnClickListener {
    override fun onClick(v: View) {
        // The cast needs the tag to be null or a String; any other object there throws
        // ClassCastException.
        when {
            (webView.tag as String?).isNullOrBlank() -> {
                // Type 11 is fetched with getMaterialLink and start receives 6; every other type
                // is fetched with getEnsUrl and start receives 5.
                if (bean.type == 11) {
                    // adapter.context must also be a LifecycleOwner or this cast throws.
                    adapter.resViewModel.getMaterialLink(bean.uid).observe(adapter.context as LifecycleOwner, Observer { result ->
                        when (result?.status) {
                            RepositoryData.Status.SUCCESS -> {
                                // Only a SUCCESS with a non-null downloadUrl is stored and opened;
                                // any other status or a null URL leaves the tag blank, so the next
                                // click fetches again.
                                result.data?.downloadUrl?.let { url ->
                                    webView.tag = url
                                    // The shown item is the clicked asset, bean.
                                    TaskResShowActivity.start(
                                        adapter.context, url,
                                        6, adapter.taskItem.taskId,
                                        bean.order, bean.name,
                                        uid = bean.uid
                                    )
                                }
                            }
                        }
                    })
                } else {
                    adapter.taskViewModel.getEnsUrl(bean.uid).observe(adapter.context as LifecycleOwner, Observer { result ->
                        when (result?.status) {
                            RepositoryData.Status.SUCCESS -> {
                                result.data?.showUrl?.let {
                                    webView.tag = it

                                    TaskResShowActivity.start(
                                        adapter.context, it,
                                        5, adapter.taskItem.taskId,
                                        bean.order, bean.name,
                                        uid = bean.uid
                                    )
                                }
                            }
                        }
                    })
                }
            }
            else -> {
                // The same type test picks the number here, so type 11 still gives 6 and, for
                // example, type 6 gives 5.
                TaskResShowActivity.start(
                    adapter.context, webView.tag as String,
                    if (bean.type == 11) 6
                    else 5, adapter.taskItem.taskId,
                    bean.order, bean.name,
                    uid = bean.uid
                )
            }
        }
    }

}
