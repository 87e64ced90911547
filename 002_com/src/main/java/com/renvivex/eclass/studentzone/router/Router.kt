/*
 * Singleton holding the application context and one nullable implementation per feature interface,
 * each null until assigned.
 */
package com.renvivex.eclass.studentzone.router

import android.content.Context

object Router {

    private var appContext: Context? = null

    var studyTask: IStudyTask? = null
    var wrongSet: IWrongSet? = null
    var exercise: IExercise? = null
    var myZone: IMyZone? = null
    var notification: INotification? = null

    fun init(context: Context) {
        // Storing the application context keeps this singleton from holding a passed activity.
        appContext = context.applicationContext
    }
}
