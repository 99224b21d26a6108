package com.telrebex.postermaker.socialpostplanner.post_common

import android.view.View

/** Ids for views created in code. */
object IdGenerator {

    /** A view id not used by any other generated or resource id. */
    @JvmStatic
    fun nextId(): Int = View.generateViewId()
}
