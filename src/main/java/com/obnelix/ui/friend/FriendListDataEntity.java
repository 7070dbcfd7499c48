/*
 * Row model for one multi-type list that mixes user profiles, adverts and an end marker. Profile
 * fields, post fields and a nested advert list all live on this one class. getItemType picks a
 * row's view type from its category text, and the list adapter uses that to choose a layout. The
 * CommonEntity type argument is a list of this class.
 */
package com.obnelix.ui.friend;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;
import com.obnelix.ui.start.guide.PremiumCategoryEntity;
import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.util.List;

public class FriendListDataEntity extends CommonEntity<List<FriendListDataEntity>> implements MultiItemEntity {
    /**
     * These are the view type codes that getItemType returns; any unknown category gets 0 instead.
     */
    public static final int User = 1;
    public static final int Advert = 2;
    public static final int End = 3;

    public String id;
    public String username;
    public String nickname;
    public String avatar;
    public String sex;
    public String sex_text;
    public String birthday;
    public String is_online;
    public String is_online_text;
    public String salary;
    public String education_name;
    public String profession_name;
    public String mobile;
    public String tel;
    public String email;
    public String introduction;
    public String constellation_name;
    public String constellation_icon;
    public PremiumCategoryEntity premium_category;
    public boolean is_like;
    /**
     * Gson reads the JSON key lock into is_lock; the other fields here have no annotation.
     */
    @SerializedName("lock")
    public boolean is_lock;
    public String age;
    public String height;

    public String province_text;
    public String voice_introduction_time;
    public String voice_introduction;
    public String address_text;
    public String education_status;
    public String profession_status;
    public String information_status;
    public String identity_status;
    public String education_status_text;
    public String identity_status_text;

    public List<String> photo_albums;

    //动态
    public String type;
    public String category;
    public String title;
    public String image;
    public String content;
    public String url;
    public String frontimage;
    public List<AdvertDataEntity> advertList;

    @Override
    public int getItemType() {
        // category must be non-null, because a switch on a null String throws
        // NullPointerException. For example, "advert" gives 2, "myloca" gives 3, and any other
        // text gives 0.
        switch (category) {
            case "user":
                return User;
            case "advert":
                return Advert;
            case "myloca":
                return End;
            default:
                return 0;
        }
    }
}
