package com.ixbenor.hulk.push

import androidx.annotation.Keep

/**
 * These integer keys are separate from the vendor name strings passed to onToken.
 */
@Keep
object PushType {
    const val KEY_HW = 1
    const val KEY_MI = 2
    const val KEY_OPPO = 3
    const val KEY_VIVO = 4
    const val KEY_MEIZU = 5
}
