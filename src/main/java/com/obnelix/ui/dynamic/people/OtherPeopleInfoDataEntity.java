/*
 * Another user's profile as returned by the server, parsed into public fields. It covers identity
 * and contact data, education and profession, label lists, a voice introduction, photos, share
 * settings and follow state. Most values arrive as strings, including age, height and sex, and
 * voice_introduction_time is the only int.
 */
package com.obnelix.ui.dynamic.people;

import com.google.gson.annotations.SerializedName;
import com.obnelix.ui.main.UserInfoEntity;
import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.io.Serializable;
import java.util.List;

public class OtherPeopleInfoDataEntity extends CommonEntity<OtherPeopleInfoDataEntity> {
    public String id;
    public String user_type;
    public String mobile;
    public String username;
    public String avatar;
    public String placeholder;
    public String nickname;
    public String profession_name;
    public String profession_status;
    public String expect_wedding;
    public String education_status;
    public String education_image;
    public String education_name;
    public String salary;
    public String industry;
    public String wyyx_token;

    @SerializedName("q_a")
    public List<UserInfoEntity.QuestionAnswer> QAEntity;//问答
    public List<LabelEntity> interests;//兴趣
    public List<LabelEntity> addictions;//自律
    public List<LabelEntity> dispositions;//人格

    public String email;
    public String tel;
    public String favorite;
    public String signature;
    public String height;
    public String identity_status;
    public String feeling;
    public String birthday;
    public String tip_message;
    public int voice_introduction_time;
    public String voice_introduction;
    public String identity_positive_image;
    public String identity_obverse_iamge;
    public String sex_text;
    public String address_text;
    public String sex;
    public String is_like;// 0：未关注1：已关注2：互相关注
    public String like_count_rest;

    public String introduction;
    public String like_eachother;

    public ShareConfig share_config;

    public String is_online;
    public String is_online_text;
    public String self;

    public List<String> photo_albums;

    public String age;
    public String constellation_name;
    public String constellation_icon;

    public String education_status_text;
    public String identity_status_text;
    
    public List<String> dynamic_img;//最近动态图片
    
    /**
     * LabelEntity uses a boxed Integer id, so an id missing from the JSON stays null instead of
     * becoming 0. The interests, addictions and dispositions lists all share this type.
     */
    public static class LabelEntity implements Serializable {
        public Integer id;
        public String name;
    }

    public static class ShareConfig implements Serializable{
        public String title;
        public String description;
        public String icon;
    }
}
