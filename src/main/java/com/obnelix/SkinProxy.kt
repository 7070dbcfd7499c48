/*
 * Sets up skin support and switches skins that ship in the app's assets, keeping the name of the
 * applied skin in SPUtils. init registers inflaters for material, constraint-layout and CardView
 * widgets, then loads the skin name that was last stored. loadSkinFromAssets returns early when
 * that skin is already applied. Otherwise it calls the SkinCompatManager extension, which turns
 * the optional lambdas into a SkinLoaderListener. On success the new name is saved before the
 * caller's success block runs.
 */
package com.obnelix

import android.app.Application
import com.obtalio.tbcommon.utils.SPUtils
import skin.support.SkinCompatManager
import skin.support.app.SkinCardViewInflater
import skin.support.app.SkinLayoutInflater
import skin.support.constraint.app.SkinConstraintViewInflater
import skin.support.design.SkinMaterialManager
import skin.support.design.app.SkinMaterialViewInflater

object SkinProxy : SkinApi {

    override fun init(application: Application) {
        SkinMaterialManager.init(application)
        SkinCompatManager.withoutActivity(application)
            .addInflater(SkinMaterialViewInflater()) // material design
            .addInflater(SkinConstraintViewInflater()) // constraint layout
            .addInflater(SkinCardViewInflater())// CardView
            .loadSkinFromAssets(SPUtils.getApplyAppSkinName())
    }


    override fun loadSkinFromAssets(
        targetSkinName: String,
        startBlock: ((preSkinName: String) -> Unit)?,
        successBlock: ((preSkinName: String, newApplySkinName: String) -> Unit)?,
        failedBlock: ((errMsg: String) -> Unit)?
    ) {
        //检查是否此皮肤已经启用
        if (SPUtils.getApplyAppSkinName() == targetSkinName) {
            // When the skin is already applied, no callback runs at all, not even startBlock.
            return
        }
        // The success lambda is wrapped so the new name is stored first, so the caller's
        // successBlock already reads the new value from SPUtils.
        SkinCompatManager.getInstance().loadSkinFromAssets(targetSkinName, startBlock, { preSkinName, newApplySkinName ->
            SPUtils.saveApplySkinName(newApplySkinName)
            successBlock?.invoke(preSkinName, newApplySkinName)
        }, failedBlock)
    }

    /**
     * The generated Java overloads let Java callers leave out the trailing callbacks.
     */
    @JvmOverloads
    fun SkinCompatManager.loadSkinFromAssets(
        targetSkinName: String,
        startBlock: ((preSkinName: String) -> Unit)? = null,
        successBlock: ((preSkinName: String, newApplySkinName: String) -> Unit)? = null,
        failedBlock: ((errMsg: String) -> Unit)? = null,
    ) {
        // This is read before loading starts, so every callback reports the skin that was stored
        // when the call was made.
        val preSkinName = SPUtils.getApplyAppSkinName()
        loadSkin(
            targetSkinName,
            object : SkinCompatManager.SkinLoaderListener {
                override fun onStart() {
                    startBlock?.invoke(preSkinName)
                }

                override fun onSuccess() {
                    successBlock?.invoke(preSkinName, targetSkinName)
                }

                override fun onFailed(errMsg: String?) {
                    // A null message is passed on as an empty string, because failedBlock takes a
                    // non-null String.
                    failedBlock?.invoke(errMsg ?: "")
                }
            },
            SkinCompatManager.SKIN_LOADER_STRATEGY_ASSETS
        )
    }
}
