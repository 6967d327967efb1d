package com.ixbenor.hulk.push

import androidx.annotation.Keep

/**
 * The vendor's app credentials that a PushStrategy registers with.
 */
@Keep
data class AppEntity(val appId: String? = null, val appKey: String? = null)
