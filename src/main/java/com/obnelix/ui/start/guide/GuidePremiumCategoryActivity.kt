/*
 * Lets the user pick one premium category from a list loaded from the server, adds that choice to
 * a map of registration answers passed in through the intent, uploads the map, and then opens the
 * main screen. initData reads the map and starts the list request. Tapping an item marks it
 * selected and enables the next arrow, and clicking the enabled arrow writes the chosen id into
 * the map and calls updateInfo. After a successful upload, only the sex value is cached, an update
 * event is posted, and this activity finishes. The map field is assigned only in initData and is
 * read and changed by the next-button handler.
 */
package com.obnelix.ui.start.guide

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.obnelix.R
import com.obnelix.adapter.PremiumCategoryAdapter
import com.obnelix.event.UpdateUserInfoEvent
import com.obnelix.provider.DynamicServiceProvider
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.main.MainActivity
import com.obnelix.ui.main.UserInfoEntity
import com.obnelix.utils.CacheDataUtils
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.net.BaseResultObserver

import org.greenrobot.eventbus.EventBus

import qiu.niorgai.StatusBarCompat

class GuidePremiumCategoryActivity : BaseActionBarActivity() {

    private lateinit var mAdapter: PremiumCategoryAdapter
    /**
     * Holds the registration answers handed over by start; premium_category_id is written into it
     * just before upload.
     */
    private lateinit var map: HashMap<String, Any>

    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setLeftImage(R.drawable.icon_come_back) { onBackPressed() }
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)

        mAdapter = PremiumCategoryAdapter()
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        // Selecting an item also sets the next arrow's selected flag, which its click handler
        // checks. Nothing here clears the flag, so after the first tap the arrow stays enabled.
        mAdapter.setOnItemClickListener { _, _, position ->
            mAdapter.setSelected(position)
            findViewById<ImageView>(R.id.mIvNext).isSelected = true
            findViewById<ImageView>(R.id.mIvNext).setImageResource(R.drawable.selector_profile_next)
        }

        findViewById<ImageView>(R.id.mIvNext).setOnClickListener {
            // Clicks are ignored until some item has been tapped.
            if (it.isSelected) {
                // If the adapter reports no selection, the map is uploaded without
                // premium_category_id, or with a value written by an earlier click.
                mAdapter.getSelect()?.let { select ->
                    map["premium_category_id"] = select.id
                }

                updateInfo(map)
            }
        }
    }

    override fun initData() {
        // This is an unchecked cast, so the extra must be the HashMap that start put under the
        // same key.
        map = intent.getSerializableExtra("map") as HashMap<String, Any>
        showLoadView()
        getData()
    }

    private fun getData() {
        requestHttpData(
            "getData",
            this.getProvider(DynamicServiceProvider::class.java).getPremiumCategory(),
            object : BaseResultObserver<PremiumCategoryEntity?>() {
                // The content view is shown on every completion, so a null or failed response
                // leaves the list unfilled rather than showing a loading view.
                override fun onRequestComplete(entity: PremiumCategoryEntity?) {
                    showContentView()
                    entity?.let {
                        if (it.isReqSuccess) {
                            // The response's data field is handed to the adapter as its new item
                            // list without any check.
                            mAdapter.setNewInstance(it.data as MutableList<PremiumCategoryEntity>?)
                        }
                    }
                }
            })
    }

    private fun updateInfo(map: HashMap<String, Any>) {
        showLoadDialog()
        requestHttpData(
            "updateInfo",
            this.getProvider(UserServiceProvider::class.java).regiterUploadUserData(map),
            object : BaseResultObserver<BaseEntity?>() {
                override fun onRequestComplete(entity: BaseEntity?) {
                    // The dialog is closed on every completion. On failure nothing else happens
                    // and the user stays on this screen.
                    dismissLoadDialog()
                    entity?.let {
                        if (it.isReqSuccess) {
                            // The cached user info is a fresh object with only sex set. A missing
                            // "sex" key gives the text "null", because toString on a null Any?
                            // returns "null".
                            val userInfoEntity = UserInfoEntity()
                            userInfoEntity.sex = map["sex"].toString()
                            CacheDataUtils.setUserInfoData(userInfoEntity)
                            EventBus.getDefault().post(UpdateUserInfoEvent())
                            // The main screen is started before finish, so this guide screen is
                            // removed from the back stack.
                            MainActivity.start(this@GuidePremiumCategoryActivity)
                            finish()
                        }
                    }
                }
            })
    }

    override fun setContentLayoutId(): Int = R.layout.activity_premium_category

    companion object {
        /**
         * A null context returns silently. The map travels as a Serializable extra under "map".
         */
        fun start(context: Context?, map: HashMap<String, Any>) {
            if (context == null) return
            val intent = Intent(context, GuidePremiumCategoryActivity::class.java)
            intent.putExtra("map", map)
            context.startActivity(intent)
        }
    }

}
