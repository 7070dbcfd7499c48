package com.obnelix

import android.app.Application

/**
 * The app's skin (theme) switching, as SkinProxy implements it over the skin library.
 */
interface SkinApi {

    /**
     * Sets the skin library up and applies the skin saved last time.
     */
    fun init(application: Application)

    /**
     * Applies the skin packaged in the assets under targetSkinName. The callbacks get the skin
     * that was active before; successBlock also gets the newly applied one.
     */
    fun loadSkinFromAssets(
        targetSkinName: String,
        startBlock: ((preSkinName: String) -> Unit)?,
        successBlock: ((preSkinName: String, newApplySkinName: String) -> Unit)?,
        failedBlock: ((errMsg: String) -> Unit)?
    )
}
