/*
 * Looks up app and device facts without being handed a Context: the Application comes by
 * reflection on the running process, the maker from Build, and the launcher class from the package
 * manager.
 */
package com.ixbenor.hulk.push.utils

import android.app.Application
import android.content.Context
import android.os.Build

object DeviceUtils {

    /**
     * The running Application, read from the process's ActivityThread, so no set-up call is needed.
     */
    fun getApplication(): Application =
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application

    fun getManufacturer(): String = Build.MANUFACTURER

    /**
     * The launcher activity of the context's package, or null when it has none.
     */
    fun getLauncherClassName(context: Context): String? =
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.component?.className
}
