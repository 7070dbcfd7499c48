/*
 * Confirmation dialog for a delete action. It inflates its layout, turns off back-press and
 * outside-touch dismissal, and sizes its window to the content. It calls the supplied onDelete
 * callback only when the delete button is tapped, while the close button just dismisses.
 */
package com.obnelix.dialog

import android.app.Activity
import android.app.Dialog
import android.view.ViewGroup
import android.widget.TextView
import com.obnelix.R

class DeleteDynamicDialog(private val activity: Activity,
                          private val onDelete:()->Unit) : Dialog(activity, R.style.CommonDialogStyle) {
    init {
        initView()

        setCanceledOnTouchOutside(false)

        setCancelable(false)

        val params = window?.attributes

        params?.width  = ViewGroup.LayoutParams.WRAP_CONTENT

        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT

        window?.attributes = params
    }

    private fun initView() {
        val view = activity.layoutInflater.inflate(R.layout.dialog_delete_dynamic,null,false)

        setContentView(view)

        view.findViewById<TextView>(R.id.mTvClose)?.setOnClickListener {
            dismiss()
        }

        // Dismisses first, so the dialog is already closing by the time onDelete runs.
        view.findViewById<TextView>(R.id.mTvDelete)?.setOnClickListener {
            dismiss()

            onDelete()
        }
    }


}
