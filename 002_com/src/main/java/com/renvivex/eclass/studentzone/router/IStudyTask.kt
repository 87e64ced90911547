/*
 * Declares the study-task feature: an embeddable fragment, openers for materials, tasks, resources
 * and details, and callback-based loading and status queries. Material bundles what openMaterial
 * needs, and MaterialType names its kind. Router keeps one implementation in studyTask.
 */
package com.renvivex.eclass.studentzone.router

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity

interface IStudyTask {
    fun getFragment(): Fragment

    /**
     * Only resUrl and materialType are required; other fields default to empty strings, zero or
     * false, except isSupportQuery, which defaults to true. Fields declared var can change after
     * construction, so data-class equality and hashCode follow their current values.
     */
    data class Material(

        val resUrl: String,
        val materialType: MaterialType,
        val taskId: String = "",
        val order: Int = 0,
        val resName: String? = "",
        val playDirect: Boolean = false,
        val uid: String = "",
        var isSupportQuery: Boolean = true,
        val subjectName: String = "",
        var enWareId: String = "",
        var originId: String = "",
        var isFromCollection: Boolean = false,
        var isSupportCollection: Boolean = false,
        var teacherId: String = "",
        var subjectCode: String = "",
        var resourceId:String = "",
        var originType: Int = 0,
        var sourceType: Int = 0

    )

    fun openMaterial(context: Context, material: Material)

    fun openTask(context: Context, taskClassId: String)

    /**
     * resType is required, while every later parameter defaults to an empty string, 0 or false.
     */
    fun startTaskResourcesActivity(
        context: Context,
        taskClassId: String,
        resType: MaterialType,
        enWareId: String = "",
        order: Int = 0,
        fileName: String = "",
        isFromCollection: Boolean = false,
        teacherId: String = "",
        isCollectionEnable: Boolean = false,
        code: String = "",
        subjectName: String = ""
    )

    /**
     * title has no default but follows defaulted parameters, so callers skipping code, index or
     * isOnLine must pass title by name.
     */
    fun startTaskDetailActivity(
        context: Context,
        taskClassId: String,
        code: String = "",
        index: Int = -1,
        isOnLine: Boolean = false,
        title: String,
        enWareId: String? = null,
        teacherId: String? = null,
        subjectName: String? = null,
        originId: String? = null
    )

    fun loadTasks(fragment: Fragment, terminalUid: String, func: (count: String) -> Unit)

    fun setTaskFragmentVisible(fragment: Fragment, isVisible: Boolean)
    fun openTaskList(activity: FragmentActivity)
    fun isTaskEnabled(context: Context): Boolean
    fun queryTaskStatus(fragment: Fragment, enWareId: String, func: (state: String) -> Unit)

    /**
     * fromOrdinal maps integers by position, so reordering or inserting entries changes which type
     * a stored number means.
     */
    enum class MaterialType {
        UNKNOWN, VIDEO, PICTURE, DOC, PPT, AUDIO, ENOW, XLSX, PDF,JUDAO,CAPSULE, FILE;

        companion object {
            fun fromOrdinal(ordinal: Int): MaterialType {

                // Out-of-range input falls back to UNKNOWN: with twelve entries, -1 and 12 both
                // give UNKNOWN, while 1 gives VIDEO.
                return if (ordinal < 0 || ordinal >= values().size) {
                    MaterialType.UNKNOWN
                } else {
                    values()[ordinal]
                }
            }

        }
    }
}
