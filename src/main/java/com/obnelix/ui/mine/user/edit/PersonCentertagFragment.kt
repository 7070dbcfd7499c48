/*
 * Lets the user pick up to five tags of one category, chosen by the "type" argument ("1", "2" or
 * "3"), from tag groups loaded from the server, shows the picks in a second list, and hands them
 * back through getInfo. initView seeds selectedList from the passed map or the cached user info,
 * wires both adapters and then requests the groups; setTagData stores them and shows the first
 * group with the already chosen entries marked. selectedList is the shared state: the tag click
 * handler adds to and removes from it, the chosen-tags list removes from it, and getInfo reads it.
 * callBack hears of every accepted change.
 */
package com.obnelix.ui.mine.user.edit

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.obnelix.R
import com.obnelix.adapter.FlowChooseAdapter
import com.obnelix.adapter.FlowTagAdapter
import com.obnelix.listener.OnMultiClickListener
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.main.UserInfoEntity
import com.obnelix.utils.CacheDataUtils
import com.obtalio.tbcommon.base.fragment.BaseFragment
import com.obtalio.tbcommon.net.BaseResultObserver
import java.util.LinkedList

class PersonCentertagFragment : BaseFragment() {

    /**
     * Adapter for the one group now on screen; getSelectagPos resets and re-marks its items'
     * isSelected flags each time a group is shown.
     */
    private var mAdapter: FlowTagAdapter? = null

    /**
     * Filled from the "map" argument in initView, and only when arguments exist.
     */
    private lateinit var mUserParams: HashMap<String,Any>
    /**
     * Picks the category in getCatcheSelectList, getLabelData and getInfo; any value other than
     * "1", "2" or "3" seeds nothing, skips the request and makes getInfo return an empty map.
     */
    private var mType:String? = ""
    /**
     * Newest pick first, because picks go in with addFirst; the same list instance is handed to
     * FlowChooseAdapter.
     */
    private val selectedList = LinkedList<PersonCenterTagEntity>()

    //当前显示的标签分组下标
    private var index = 0

    private var mChooseAdapter: FlowChooseAdapter? = null

    /**
     * Tag groups from the server, null until a successful response reaches setTagData.
     */
    private var personCenterTagList : List<List<PersonCenterTagEntity>>? = null

    companion object {
        fun getInstance(type: String, map: HashMap<String,Any>):PersonCentertagFragment{
            val bundle = Bundle()
            bundle.putString("type",type)
            bundle.putSerializable("map",map)
            val frg = PersonCentertagFragment()
            frg.arguments = bundle
            return frg
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Stays hidden until setTagData finds more than one group to cycle through.
        view!!.findViewById<LinearLayout>(R.id.mLayoutHyH).visibility = View.GONE
        if(arguments != null){
            mUserParams  = arguments!!.getSerializable("map") as HashMap<String,Any>
            val userInfoData = CacheDataUtils.getUserInfoData()

            mType = arguments!!.getString("type")

            // Runs before the adapters are built, so the chosen-tags adapter starts out holding
            // the seeded entries.
            getCatcheSelectList(mType,userInfoData,mUserParams)

            view!!.findViewById<LinearLayout>(R.id.mLayoutChooseTag).visibility = if(selectedList.size > 0) View.VISIBLE else View.GONE

        }
        view!!.findViewById<LinearLayout>(R.id.mLayoutHyH).setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                val indexD = personCenterTagList?.size
                // Wraps around the groups: with 3 groups, index 2 becomes 3 % 3 = 0.
                index ++
                index %= indexD!!
                personCenterTagList?.let {
                    // Clears the flags in the newly shown group and marks every tag whose id is in
                    // selectedList, so picks made in other groups stay visible.
                    val reselectAgPos = getSelectagPos(selectedList, it[index])
                    mAdapter?.refresh(reselectAgPos)
                }
            }
        })
        //多选
        val manager = FlexboxLayoutManager(context)
        manager.flexWrap = FlexWrap.WRAP
        view!!.findViewById<RecyclerView>(R.id.rvChooseTag).layoutManager = manager
        mChooseAdapter = context?.let { FlowChooseAdapter(it, selectedList) }
        mChooseAdapter?.setOnItemClickListener(object :FlowChooseAdapter.onItemClickListener{
            override fun onClick(v: PersonCenterTagEntity, pos: Int) {
                mChooseAdapter?.remove(pos)
                view!!.findViewById<LinearLayout>(R.id.mLayoutChooseTag).visibility = if(selectedList.size > 0) View.VISIBLE else View.GONE
                callBack?.isClick(true)
                val list = mAdapter?.list
                // Looks for the removed tag's id in the group on screen and unchecks only that
                // item; tags in other groups get their flags reset by getSelectagPos when that
                // group is shown again.
                for (i in 0 until list?.size!!){
                    val entity = mAdapter?.list?.get(i)

                    if (TextUtils.equals(entity?.id,v?.id)) {
                        entity?.isSelected = false
                        mAdapter?.notifyItemChanged(i)
                        break
                    }

                }
            }
        })
        view!!.findViewById<RecyclerView>(R.id.rvChooseTag).adapter = mChooseAdapter

        //获取所有标签  初始化Adapter
        mAdapter = FlowTagAdapter(context, null)
        // The handler treats entity.isSelected as the state after the tap, true meaning the tag
        // was just checked.
        mAdapter?.setOnItemClickListener { position, entity ->
            if(entity.isSelected){
                selectedList.addFirst(entity)
                // A sixth pick is undone at once: addFirst put it at the front, so removeFirst
                // takes back that same entity, which is then unchecked and redrawn, and the early
                // return skips the refresh and the callback.
                if(selectedList.size > 5){
                    showToast("最多选择5个")
                    selectedList.removeFirst()
                    entity.isSelected = false
                    mAdapter?.notifyItemChanged(position)
                    return@setOnItemClickListener
                }
            }else{
                // Matches by id, so every copy of that tag leaves the selection.
                selectedList.removeAll { TextUtils.equals(it.id, entity.id) }
            }
            view!!.findViewById<LinearLayout>(R.id.mLayoutChooseTag).visibility = if(selectedList.size > 0) View.VISIBLE else View.GONE

            mChooseAdapter?.refresh(selectedList)
            callBack?.isClick(true)
        }
        //多选
        val manager2 = FlexboxLayoutManager(context)
        manager2.flexWrap = FlexWrap.WRAP
        view!!.findViewById<RecyclerView>(R.id.rvTag).layoutManager = manager2
        view!!.findViewById<RecyclerView>(R.id.rvTag).adapter = mAdapter
        // Requested last because setTagData refreshes mAdapter, which must exist by then.
        getLabelData()
    }

    /**
     * A non-empty map always wins, even when it lacks this category's key, and then nothing is
     * seeded; the cached user info is used only when the map is empty. Entries are appended
     * without clearing selectedList first.
     */
    private fun getCatcheSelectList(mType: String?, userInfo: UserInfoEntity?, mUserParams:HashMap<String,Any>) {
        when(mType){
            "1"->{
                if(!mUserParams.isNullOrEmpty()){
                    if(mUserParams.containsKey("dispositions")){
                        for (entity in (mUserParams["dispositions"] as List<UserInfoEntity.LabelEntity>)) {
                            selectedList.add(PersonCenterTagEntity(entity.id,entity.name))
                        }
                    }
                }else {
                    for (entity in (userInfo?.dispositions ?: emptyList())) {
                        selectedList.add(PersonCenterTagEntity(entity.id,entity.name))
                    }
                }
            }
            "2"->{//兴趣爱好标签
                if(!mUserParams.isNullOrEmpty()){
                    if(mUserParams.containsKey("interests")){
                        for (entity in (mUserParams["interests"] as List<UserInfoEntity.LabelEntity>)) {
                            selectedList.add(PersonCenterTagEntity(entity.id,entity.name))
                        }
                    }
                }else {
                    for (entity in (userInfo?.interests ?: emptyList())) {
                        selectedList.add(PersonCenterTagEntity(entity.id,entity.name))
                    }
                }
            }
            "3"->{//烟酒标签
                if(!mUserParams.isNullOrEmpty()){
                    if(mUserParams.containsKey("addictions")){
                        for (entity in (mUserParams["addictions"] as List<UserInfoEntity.LabelEntity>)) {
                            selectedList.add(PersonCenterTagEntity(entity.id,entity.name))
                        }
                    }
                }else {
                    for (entity in (userInfo?.addictions ?: emptyList())) {
                        selectedList.add(PersonCenterTagEntity(entity.id,entity.name))
                    }
                }
            }

        }
    }
    /**
     * 获取标签
     */
    private fun getLabelData() {
        // Category name sent to the server; the same names are the map keys read in
        // getCatcheSelectList and written in getInfo.
        var type = when(mType){
            "1"->{
                "dispositions"
            }
            "2"->{
                "interests"
            }
            "3"->{
                "addictions"
            }
            else->{
                ""
            }
        }
        if(TextUtils.isEmpty(type)) return

        val provider = getProvider(UserServiceProvider::class.java)
        val userInfoData = CacheDataUtils.getUserInfoData()
        // Falls back to "1" when there is no cached user info or it has no sex.
        val sex: String = userInfoData?.sex ?:"1"

        // A successful response's data is cast to a list of groups, each a list of tags; the
        // loading dialog is dismissed whether or not the result succeeded.
        requestHttpData("getProfileLabelData", provider.getPersonCenterTagData(type,sex), object : BaseResultObserver<PersonCenterTagEntity?>(){
            override fun onRequestComplete(result: PersonCenterTagEntity?) {
                result?.let {
                    if(result.isReqSuccess()){
                        result.data?.let {
                            setTagData(result.data as List<List<PersonCenterTagEntity>>)
                        }
                    }
                }
                dismissLoadDialog()
            }
        })
    }
    private fun setTagData(mList: List<List<PersonCenterTagEntity>>) {
        personCenterTagList = mList
        // The cycle button only shows when there is more than one group.
        if(mList.size > 1){
            view!!.findViewById<LinearLayout>(R.id.mLayoutHyH).visibility = View.VISIBLE
        }else{
            view!!.findViewById<LinearLayout>(R.id.mLayoutHyH).visibility = View.GONE
        }
        // Every load starts again from the first group.
        index = 0
        initTagFlowAdapter(mList[index])
    }

    /**
     * 初始化 我的习惯的和我的喜欢的标签 adapter
     */
    private fun initTagFlowAdapter(mList: List<PersonCenterTagEntity>) {
        //初始化此集合数据 默认都为自己的顺序。
        setSelecteList(mList)
        mAdapter?.refresh(mList)
    }

    /**
     * Only the flag changes made by getSelectagPos matter here; its return value is dropped, and
     * when nothing is selected the group's flags stay as the server sent them.
     */
    private fun setSelecteList(mList: List<PersonCenterTagEntity>) {
        if(selectedList.isNullOrEmpty()){
            //无选中直接返回
            return
        }else {
            //判断是否有选中的数据
            getSelectagPos(selectedList, mList)
        }
    }

    //选择变化回调
    private var callBack: CallBack? = null
    fun setCallBack(callBack: CallBack) {
        this.callBack = callBack
    }

    interface CallBack {
        //是否点击
        fun isClick(isClick: Boolean)
    }
    /**
     * Maps each id in list2 to its index and clears every flag, then marks each list1 id that is
     * found. Example: list2 ids [a, b, c] and list1 ids [c, x] leave only c selected, and x is
     * ignored. With duplicate ids in list2, the last index wins. Returns list2 itself.
     */
    private fun getSelectagPos(
            list1: List<PersonCenterTagEntity>,
            list2: List<PersonCenterTagEntity>
    ):List<PersonCenterTagEntity>{
        val pos : HashSet<Int> = HashSet()
        // 有数据把 坐标放入 集合（hash不会重复key值）
        // .把集合中所有已选择的 坐标 值 设置选中

        val hashSet = HashMap<String,Int>()
        val nSize = list2.size
        for (i in 0 until nSize) {
            val entry = list2[i]
            hashSet[entry.id] = i //tag-坐标
            entry.isSelected = false
        }
        for (entry in list1) {
            //循环判断选中
            if(hashSet.containsKey(entry.id)){
                pos.add(hashSet[entry.id]!!)
                list2[hashSet[entry.id]!!].isSelected = true
            }
        }
        return list2
    }

    /**
     *  根据params mType
     */
    fun getInfo(): java.util.HashMap<String, Any> {
        // Fills one ids string and one list of label entities under this type's keys, both in
        // selectedList order, newest first.
        val map = HashMap<String,Any>()
        when(mType){
            "1"->{//性格
                map["disposition_ids"] = getIds()
                map["dispositions"] = getChooseInfo()
            }
            "2"->{//我兴趣
                map["interest_ids"] = getIds()
                map["interests"] = getChooseInfo()
            }
            "3"->{//我的酒烟癖好
                map["addiction_ids"] = getIds()
                map["addictions"] = getChooseInfo()
            }
        }

        return map
    }

    private fun getChooseInfo(): List<UserInfoEntity.LabelEntity> {
        var list = ArrayList<UserInfoEntity.LabelEntity>()
        for (s in selectedList) {
            var labelEntity = UserInfoEntity.LabelEntity()
            labelEntity.id = s.id
            labelEntity.name = s.name
            list.add(labelEntity)
        }
        return list
    }

    /**
     * Joins ids with commas, so picks with ids 7 then 3 give "7,3" and an empty selection gives an
     * empty builder; a StringBuilder is returned, not a String.
     */
    private fun getIds(): StringBuilder {
        val chooseIds = StringBuilder()
        for (s in selectedList) {
            if (!TextUtils.isEmpty(chooseIds)) {
                chooseIds.append(",")
            }
            chooseIds.append(s.id)
        }
        return chooseIds
    }

    override fun setContentLayoutId(): Int {
        return R.layout.fragment_pc_tag
    }

    override fun initData() {
    }

}
