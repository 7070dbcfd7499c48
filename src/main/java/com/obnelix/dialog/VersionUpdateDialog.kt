/*
 * Shows a blocking app-update prompt with the version name and release notes from an
 * AppVersionEntity. Back presses and outside touches are disabled, so only the close or update
 * buttons dismiss it. Update hands the entity's URL to whatever app handles ACTION_VIEW.
 */
package com.obnelix.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.obnelix.R
import com.obnelix.ui.main.AppVersionEntity
import com.obtalio.tbcommon.utils.ToastUtils

class VersionUpdateDialog(private val activity: Activity,private val mEntity:AppVersionEntity) : Dialog(activity, R.style.CommonDialogStyle) {

    init {
        // The content view is set before the window attributes are adjusted to full width and
        // content height.
        initView()
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val params: WindowManager.LayoutParams? = window?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.setAttributes(params)
    }

    private fun initView() {
        val mView = activity.layoutInflater.inflate(R.layout.dialog_version_update, null, false)
        setContentView(mView)

        // Missing version or content is shown as empty text.
        mView.findViewById<TextView>(R.id.mTvVersionName).setText(mEntity.version?:"")
        mView.findViewById<TextView>(R.id.mTvMsg).setText(mEntity.content?:"")

        mView.findViewById<TextView>(R.id.mTvUpdate).setOnClickListener {
            // If parsing the URL or starting the activity throws, for example when no app handles
            // the link, a toast is shown and the dialog stays open.
            try {
                val uri = Uri.parse(mEntity.url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                activity.startActivity(intent)
                dismiss()
            }catch (e:Exception){
                e.printStackTrace()
                ToastUtils.makeText("更新失败")
            }

        }
        mView.findViewById<ImageView>(R.id.mIvClose).setOnClickListener {
           dismiss()
        }
    }
}
