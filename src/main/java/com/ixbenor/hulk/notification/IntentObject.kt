package com.ixbenor.hulk.notification

import androidx.annotation.Keep

/**
 * 点击通知后的跳转
 */
@Keep
data class IntentObject(val url: String = "")
