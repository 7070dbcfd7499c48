/*
 * Shows the text of one envelope entry handed over in the launching intent, then tells the server
 * that entry has been read. The companion start stores the entity under the "entity" extra.
 * initData reads it back, fills the content view and sends the read request with the entity's id.
 */
package com.obnelix.ui.mine.envelope.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.obnelix.R
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.mine.envelope.MyEnvelopeEntity
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.net.DefaultResultObserver

class MyEnvelopeDetailActivity : BaseActionBarActivity() {

    /**
     * Stays null when the extra is missing or is not a MyEnvelopeEntity; the content then shows an
     * empty string and the read request gets a null id.
     */
    private var mEntity: MyEnvelopeEntity? = null

    override fun setContentLayoutId() = R.layout.activity_my_envelope_detail

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initData() {
        mEntity = (intent.getSerializableExtra("entity") as? MyEnvelopeEntity)
        findViewById<TextView>(R.id.mTvContent)?.text = mEntity?.content ?: ""
        // Must run after mEntity is assigned, because read sends mEntity's id.
        read()
    }

    private fun read() {
        requestHttpData("read", getProvider(UserServiceProvider::class.java)
            .readMyEnvelopeData(mEntity?.id), DefaultResultObserver())
    }

    companion object {
        /**
         * Does nothing when the context is null; the "entity" key must match the one initData
         * reads.
         */
        fun start(mContext: Context?, entity: MyEnvelopeEntity?) {
            if (mContext != null) {
                val intent = Intent(mContext, MyEnvelopeDetailActivity::class.java)
                intent.putExtra("entity", entity)
                mContext.startActivity(intent)
            }
        }
    }

}
