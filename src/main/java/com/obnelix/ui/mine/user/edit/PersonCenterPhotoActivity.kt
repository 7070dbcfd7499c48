/*
 * Lets the user edit an avatar and a grid of photo slots, then returns the edited set to the
 * caller as a map. initData fills mUserPhotoList (avatar at index 0, photos after it) and the
 * adapter (photos only, so adapter position p matches list index p + 1) from either the passed-in
 * map or cached user info. Taps set mSelectPicIndex, ask for permissions and open a picker;
 * onActivityResult uploads the chosen file, and uploadPic writes the returned URL into the slot
 * mSelectPicIndex names. Any real change sets isPhotoUpdate, which enables the save button and
 * makes back ask before leaving.
 */
package com.obnelix.ui.mine.user.edit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.obnelix.Apps
import com.obnelix.R
import com.obnelix.adapter.PersonCenterPhotoAdapter
import com.obnelix.dialog.CommonDialog
import com.obnelix.dialog.SelectAvatarPictureDialog
import com.obnelix.listener.OnMultiClickListener
import com.obnelix.popup.SelectAvatarPicturePopup
import com.obnelix.popup.TipsPopup
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.main.UploadFileEntity
import com.obnelix.ui.main.UserInfoEntity
import com.obnelix.ui.main.UserInfoEntity.PhotoAlbumsEntity
import com.obnelix.utils.CacheDataUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.SdkVersionUtils
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.imageloader.selector.GlideEngine
import com.obtalio.tbcommon.net.BaseResultObserver
import com.umeng.analytics.MobclickAgent
import java.util.LinkedList
import qiu.niorgai.StatusBarCompat

class PersonCenterPhotoActivity : BaseActionBarActivity() {

    private var alphaMaxOffset = 0
    private var mItemTouchHelper: ItemTouchHelper? = null

    private lateinit var mUserParams: HashMap<String, String>

    /**
     * Index 0 is the avatar and indices 1 onward mirror the adapter's photo slots at position
     * index - 1; uploadPic and the delete handler address it that way.
     */
    private var mUserPhotoList: LinkedList<PhotoAlbumsEntity> = LinkedList()
    // 0 selects the avatar; n selects adapter item n - 1
    private var mSelectPicIndex = -1
    private var mAdapter: PersonCenterPhotoAdapter? = null

    /**
     * Set by an upload, a delete or a drag that moves a real image; checkContentNull and
     * onBackPressed both read it, and nothing sets it back to false.
     */
    private var isPhotoUpdate = false

    /**
     * Both spacer views get the same LayoutParams instance, so they share the app's status bar
     * height before the bar is made translucent with dark icons.
     */
    private fun initStatusBarView() {
        val params = findViewById<View>(R.id.mStatusBarView).layoutParams
        params.height = Apps.getInstance().mStatusBarViewHeight
        findViewById<View>(R.id.mStatusBarView).layoutParams = params
        findViewById<View>(R.id.mStatusBarView2).layoutParams = params
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        initStatusBarView()
        val mLayoutBack: FrameLayout? = findViewById(R.id.mLayoutBack)
        mLayoutBack?.setOnClickListener {
            onBackPressed()
        }

        mAdapter = PersonCenterPhotoAdapter()
        findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter = mAdapter

        // The cast needs the adapter to implement ItemTouchHelperAdapter; the callback lets a drag
        // reorder the photo slots.
        val callback: ItemTouchHelper.Callback = SimpleItemTouchHelperCallback(mAdapter as ItemTouchHelperAdapter?)

        ItemTouchHelper(callback).attachToRecyclerView(findViewById(R.id.mRecyclerView))



        // The avatar is slot 0, so its upload goes through uploadFaceFile; with isSelect false the
        // request shows the picker popup rather than opening the gallery directly.
        findViewById<SimpleDraweeView>(R.id.mIvAvatar).setOnClickListener {
            mSelectPicIndex = 0
            selectPicture(false, true)
        }
        mAdapter?.addChildClickViewIds(R.id.mLlDel, R.id.mIvPic, R.id.mLlReplace)
        // Every branch first sets or uses mSelectPicIndex as position + 1, because index 0 is
        // reserved for the avatar.
        mAdapter?.setOnItemChildClickListener { adapter, view, position ->
            if (mAdapter?.getItem(position) != null) {
                when (view.id) {
                    R.id.mIvPic -> {
                        val item = mAdapter?.getItem(position)
                        mSelectPicIndex = position + 1
                        if (!TextUtils.isEmpty(item?.image)) {
                            val toPerviewImg = this.getToPerviewImg(this.mSelectPicIndex)
                            // The preview list holds only non-empty images, so the start index
                            // counts filled slots before the tapped one; with slots [a, empty, b],
                            // tapping b at position 2 gives 1.
                            val previewIndex = (0 until position).count { !TextUtils.isEmpty(mAdapter?.getItem(it)?.image) }
                            PictureSelector.create(this)
                                .themeStyle(R.style.picture_default_style)
                                .isNotPreviewDownload(true)
                                .imageEngine(GlideEngine.createGlideEngine())
                                .openExternalPreview(previewIndex, toPerviewImg.image)
                        } else {
                            // An empty slot skips the popup and opens the gallery at once, without
                            // cropping.
                            selectPicture(true, false)
                        }
                    }

                    R.id.mLlReplace -> {
                        mSelectPicIndex = position + 1
                        selectPicture(false, false)
                    }

                    R.id.mLlDel -> {
                        // Only the image is cleared in mUserPhotoList; the adapter list is
                        // shortened and padded with a fresh empty entity at the end, so its filled
                        // slots stay packed at the front.
                        val item = mUserPhotoList[position + 1]
                        item.image = ""

                        mAdapter?.getList()?.removeAt(position)
                        val size = mAdapter?.getList()?.size
                        size?.let { mAdapter?.notifyItemRangeChanged(position, it) }
                        mAdapter?.getList()?.add(
                            PhotoAlbumsEntity()
                        )
                        isPhotoUpdate = true
                        checkContentNull()
                        refreshText()
                    }
                }
            }
        }

        mAdapter?.setOnChangeItemCallback(object : PersonCenterPhotoAdapter.onChangeItemCallback {
            override fun onChange(fromPosition: Int, toPosition: Int) {
                val item1 = mAdapter?.data?.get(fromPosition)?.image
                val item2 = mAdapter?.data?.get(toPosition)?.image
                // Swapping two empty slots leaves isPhotoUpdate as it was; it turns true only when
                // at least one of the moved items has an image.
                isPhotoUpdate = isPhotoUpdate || item1.isNullOrEmpty().not() || item2.isNullOrEmpty().not()
                checkContentNull()
            }
        })

        val biddingView: TextView = findViewById(R.id.mTvSave)
        biddingView.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                saveInfo()
            }
        })

    }

    override fun setContentLayoutId(): Int = R.layout.activity_person_center_photo

    companion object {

        /**
         * The map travels as a Serializable extra under "map", the same key saveInfo uses for the
         * result, so a caller can pass a saved result back in.
         */
        fun start(context: Activity?, map: HashMap<String, Any>, code: Int) {
            if (context != null) {
                val intent = Intent(context, PersonCenterPhotoActivity::class.java).apply {
                    putExtra("map", map)
                }
                context.startActivityForResult(intent, code)
            }
        }
    }

    override fun initData() {
        // The extra is read as a String map; setPhotoData skips the "isEmptyPhoto" key by name
        // before it reads any value.
        mUserParams = (intent.getSerializableExtra("map") as HashMap<String, String>)
        val userInfo = CacheDataUtils.getUserInfoData()
        setPhotoData(userInfo)
        if (userInfo?.self == "2"){
            // The tip is posted 500 ms later and anchored to v_1; this happens only when the
            // cached user info has self equal to "2".
            Handler(Looper.getMainLooper()).postDelayed({
                TipsPopup(this,"该页面需要上传您帮发的人生活照片～\n建议4至6张最合适哦").show(findViewById(R.id.v_1))
            }, 500)
        }
        // isPhotoUpdate is still false here, so the save button starts disabled.
        checkContentNull()
    }


    /**
     * Builds the preview list from the adapter's filled slots in adapter order, one LocalMedia per
     * non-empty image.
     */
    private fun getToPerviewImg(index: Int): ToPerviewEntity {
        val urlEntities: MutableList<LocalMedia> = ArrayList()
        for (i in 0 until (mAdapter?.getDefItemCount() as Int)) {
            val localMedia = LocalMedia()
            val image = mAdapter?.getItem(i)?.image
            if (!TextUtils.isEmpty(image)) {
                localMedia.path = image
                urlEntities.add(localMedia)
            }
        }
        return ToPerviewEntity(
            index, urlEntities
        )
    }

    private fun setPhotoData(userInfo: UserInfoEntity?) {
        val photoList = LinkedList<PhotoAlbumsEntity>()
        // With no passed-in map the data comes from the cache: the avatar and albums under
        // review_info win when non-empty, otherwise the plain user fields are used, and null album
        // entries are skipped.
        if (mUserParams.isEmpty()) {
            val reviewAvatar = userInfo?.review_info?.avatar
            val first = if (TextUtils.isEmpty(reviewAvatar)) {
                PhotoAlbumsEntity(userInfo?.avatar)
            } else {
                PhotoAlbumsEntity(userInfo?.review_info?.avatar)
            }
            photoList.addFirst(first)
            mUserPhotoList.add(first)
            val sums = (userInfo?.review_info?.photo_albums?.isEmpty() ?: true).let {
                if (it) {
                    userInfo?.photo_albums
                } else {
                    userInfo?.review_info?.photo_albums
                }
            }
            sums?.let {
                repeat(it.size) { index ->
                    it[index].let { photoItem ->
                        photoItem?.run {
                            photoList.add(this)
                            mUserPhotoList.add(this)

                        }
                    }
                }
            }
        } else {
            // A passed-in map without "avatar" falls back to the cached avatar; with it, the
            // avatar is pushed to the front, so index 0 is the avatar in both cases.
            if (!mUserParams.containsKey("avatar")) {
                val first = PhotoAlbumsEntity(userInfo?.avatar)
                photoList.addFirst(first)
                mUserPhotoList.add(first)
            }
            // Photos are appended in the map's iteration order, and each list gets its own new
            // entity, so here the two lists do not share objects.
            mUserParams.forEach {
                if (TextUtils.equals("isEmptyPhoto",it.key)){
                    return@forEach
                }
                if (TextUtils.equals("avatar",it.key)){
                    mUserPhotoList.addFirst(PhotoAlbumsEntity(it.value))
                    photoList.addFirst(PhotoAlbumsEntity(it.value))
                }else {
                    photoList.add(PhotoAlbumsEntity(it.value))
                    mUserPhotoList.add(PhotoAlbumsEntity(it.value))
                }
            }
        }

        // Pads the photo slots up to four: an avatar plus two photos gives size 3 and adds 2 empty
        // entries; with more than four photos the count is negative and nothing is added.
        repeat(4 - (photoList.size-1)) {
            photoList.add(PhotoAlbumsEntity())
            mUserPhotoList.add(PhotoAlbumsEntity())
        }

        // The adapter receives a copy of the list without its first element, so it shows photos
        // only while the avatar view shows photoList[0].
        val photoRecycler = LinkedList<PhotoAlbumsEntity>()
        photoRecycler.addAll(photoList)
        photoRecycler.removeFirst()
        mAdapter?.setNewInstance(photoRecycler)

        // The avatar view gets a new hierarchy with 11-pixel rounded corners before its image URI
        // is set.
        val roundingParams: RoundingParams = RoundingParams.fromCornersRadius(11f)
        val hierarchy: GenericDraweeHierarchy =
            GenericDraweeHierarchyBuilder(resources)
                .build()
        hierarchy.setRoundingParams(roundingParams)
        findViewById<SimpleDraweeView>(R.id.mIvAvatar).hierarchy = hierarchy
        findViewById<SimpleDraweeView>(R.id.mIvAvatar).setImageURI(photoList[0].image)

        refreshText()
    }


    private fun refreshText() {
    }

    /**
     * The button is both made clickable and shown as selected only while isPhotoUpdate holds, so
     * the click listener cannot save an unchanged set.
     */
    private fun checkContentNull() {
        if (isPhotoUpdate) {
            findViewById<TextView>(R.id.mTvSave)?.isClickable = true
            findViewById<TextView>(R.id.mTvSave).isSelected = true
        } else {
            findViewById<TextView>(R.id.mTvSave)?.isClickable = false
            findViewById<TextView>(R.id.mTvSave).isSelected = false
        }
    }

    private fun selectPicture(isSelect: Boolean, isEnableCrop: Boolean) {
        // Storage and camera access must both be granted; any denial shows a toast and no picker
        // opens.
        XXPermissions.with(this).permission(arrayOf(Permission.MANAGE_EXTERNAL_STORAGE,Permission.CAMERA))
            .request { _, allGranted ->
                if (allGranted) {
                    if (isSelect) {
                        startSelectPic(isEnableCrop)
                    } else {
                        // This branch logs an analytics event and shows SelectAvatarPicturePopup
                        // on the root view; the crop flag is not passed on here.
                        MobclickAgent.onEvent(this, "edit_oldUser_photo")
                        SelectAvatarPicturePopup(this).run {
                            this.show(this@PersonCenterPhotoActivity.rootView)
                        }
                    }
                } else {
                    showToast("获取权限失败,请手动到设置中开启")
                }
            }

    }

    private fun startSelectPic(isEnableCrop: Boolean) {
        // Opens a single-choice image gallery with a camera entry, compresses larger images to
        // JPEG, and crops to 5:9 only when asked; the result comes back as CHOOSE_REQUEST.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .minSelectNum(1)
            .imageSpanCount(4)// 每行显示个数
            .selectionMode(PictureConfig.SINGLE)
            .isCamera(true)
            .imageFormat(".jpeg")
            .isCompress(true)//是否压缩
            .minimumCompressSize(2048) //小于多少kb的图片不压缩
            .cutOutQuality(100)
            //是否裁剪
            .isEnableCrop(isEnableCrop)
            .withAspectRatio(5, 9)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            // CHOOSE_REQUEST is the gallery request from startSelectPic, and REQUEST_CAMERA is
            // handled the same way.
            // Only the first result is used because selection is single.
            if (requestCode == PictureConfig.CHOOSE_REQUEST || requestCode == PictureConfig.REQUEST_CAMERA) {
                //选择结果回调
                val selectList: MutableList<LocalMedia>? =
                    PictureSelector.obtainMultipleResult(data)
                if (!selectList.isNullOrEmpty()) {
                    val media = selectList[0]
                    // A compressed file is uploaded from its compressed path; otherwise Android Q
                    // and above use the copied sandbox path and older versions the original path.
                    if (media.isCompressed) {
                        uploadPic(media.compressPath)
                    } else {
                        if (SdkVersionUtils.checkedAndroid_Q())  //Build.VERSION_CODES.Q 29
                            uploadPic(media.androidQToPath)
                        else uploadPic(media.path)
                    }
                }
            }
        }

    }


    /**
     * mSelectPicIndex is read when the response arrives, so it must still name the slot that
     * started the pick; 0 sends the file to the face upload endpoint, any other value to the plain
     * file upload.
     */
    private fun uploadPic(uploadImg: String){
        showLoadDialog()
        requestHttpData("uploadPic",if (mSelectPicIndex == 0) getProvider(UserServiceProvider::class.java).uploadFaceFile("2",uploadImg) else getProvider(UserServiceProvider::class.java).uploadFile("2",uploadImg),object :  BaseResultObserver<UploadFileEntity>(){
            override fun onRequestComplete(result: UploadFileEntity?) {
                dismissLoadDialog()
                if (result?.isReqSuccess == true){
                    result?.data?.let {
                        if (mSelectPicIndex == 0){
                            mUserParams["avatar"] = it.image
                            isPhotoUpdate = true
                            findViewById<SimpleDraweeView>(R.id.mIvAvatar).setImageURI(it.image)
                            // The avatar URL is also kept in mUserParams and in mUserPhotoList[0],
                            // which saveInfo reads.
                            mUserPhotoList[0].image = it.image
                        }else{
                            isPhotoUpdate = true
                            // Both lists are written because, when built from a passed-in map,
                            // they hold separate entity objects for the same slot.
                            mUserPhotoList[mSelectPicIndex].image = it.image
                            (mAdapter?.getList()?.get(mSelectPicIndex -1))?.image = it.image
                            mAdapter?.notifyItemChanged(mSelectPicIndex -1)
                            //替换
                        }
                        checkContentNull()
                    }
                }else{
                    // Failures are only acted on for the avatar: result code "222204" opens
                    // SelectAvatarPictureDialog with the local file path, and other failures only
                    // close the loading dialog.
                    if (mSelectPicIndex == 0){
                        if ((result?.code ?: "") == "222204"){
                            val selectAvatarPictureDialog = SelectAvatarPictureDialog(this@PersonCenterPhotoActivity,uploadImg)
                            selectAvatarPictureDialog.show()
                        }
                    }
                }
            }
        })
    }

    override fun onBackPressed() {
        // With unsaved changes the dialog offers to save, which returns the result, or to leave
        // without one; the top-left back button routes through here too.
        if (isPhotoUpdate){
            val commonDialog = CommonDialog(this)
            commonDialog.setMessage("是否保存退出")
            commonDialog.setLeftBtn("保存") {
                it.dismiss()
                saveInfo()
            }
            commonDialog.setRightBtn("不保存") {
                it.dismiss()
                finish()
            }
            commonDialog.show()
        }else{
            super.onBackPressed()
        }
    }

    /**
     * Puts the avatar under "avatar" and each filled slot under its 1-based adapter position, so
     * adapter slots [a, empty, b] give keys "1" and "3".
     */
    private fun saveInfo() {
        val picParams = hashMapOf<String, Any>()
        mUserParams.clear()
        if (mUserPhotoList.size > 0) {
            picParams["avatar"] = mUserPhotoList[0].image
        }
        mAdapter?.getList()?.withIndex()!!.forEach {
            if (!TextUtils.isEmpty(it.value.image))
                picParams[(it.index+1).toString()] =(it.value.image)
        }
        // isEmptyPhoto is computed after the avatar and photo keys are added, so it reflects
        // whether any of them were put in.
        picParams["isEmptyPhoto"] = picParams.isEmpty()
        //数据回传
        val intent = Intent()
        intent.putExtra("map",picParams)
        // 数据是使用Intent返回
        setResult(RESULT_OK, intent)
        // 关闭Activity
        finish()
    }
}
