/*
 * At application start, initializes the Logger with the package name, then the MaxMe singleton and
 * its conference service's logger.
 */
package com.renvivex.broadcastextendtion

import android.app.Application
import com.synevel.logger.Logger
import com.synevel.maxme.MaxMeFactory

class App : Application() {
    override fun onCreate() {
        super.onCreate()

        Logger.initLogger(packageName)
        initSyneVel()
    }

    private fun initSyneVel() {
        MaxMeFactory.MAXME.init(this)
        MaxMeFactory.MAXME.maxConferenceService.initLogger(true)
    }
}
