/*
 * Forwards the launching intent's "param_data" string, possibly null, to NotificationHelper's
 * result listener when one is registered.
 */
package com.ixbenor.hulk

import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.ixbenor.hulk.notification.NotificationHelper

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val params = intent.getStringExtra("param_data")
        Log.d("MainActivity", params ?: "无")
        // 返回数据给推送回调
        NotificationHelper.resultListener?.invoke(params)
        // Closes at once, and no content view is ever set.
        finish()
    }

}
