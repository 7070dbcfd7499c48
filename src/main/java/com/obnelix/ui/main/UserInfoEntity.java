/*
 * Full profile record for one user: identity, location ids, education, profession, review states,
 * counters, membership, voice intro, question answers, photos, labels and a data score. Nested
 * Serializable types model the list items. On the photo and label types, toString returns the one
 * field shown for them. review_info reuses this same class, so one profile can carry a second
 * profile nested inside it.
 */
package com.obnelix.ui.main;

import com.obnelix.ui.start.guide.PremiumCategoryEntity;
import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.io.Serializable;
import java.util.List;

public class UserInfoEntity extends CommonEntity<UserInfoEntity> {

    public String id;
    public String username;
    public String nickname;
    public String avatar;
    public List<String> dynamic_img;
    public String sex;
    public String sex_text;
    public String province_id;
    public String city_id;
    public String district_id;
    public String height;
    public String birthday;
    public String salary_id;
    public String salary;
    /**
     * education_id is an int, while the other ids here are strings, so it must be handled as a
     * number.
     */
    public int education_id;
    public List<String> education_images;
    public String education_name;
    public String education_status;
    public String education_status_text;
    public String education_review_text;
    public String profession_id;
    public String profession_name;
    public String profession_status;
    public String profession_review_text;
    public String industry_review_text;
    public String mobile;
    public String tel;
    public String email;
    public String introduction;
    public String constellation_id;
    public String constellation_name;
    public String is_online;
    public String identity_status;
    public String identity_status_text;
    public String information_status;
    public String information_status_text;
    public String reason;
    /**
     * Counters such as browse_num and like_num are strings, so they must be parsed before any
     * arithmetic.
     */
    public String browse_num;
    public String be_browse_num;
    public String like_num;
    public String be_like_num;
    public String report_num;
    public String be_report_num;
    public String black_num;
    public String be_black_num;
    public String friend_num;
    public String love_letter_num;
    public String be_love_letter_num;
    public String be_friend_num;
    public String age;
    public String is_online_text;
    public PremiumCategoryEntity premium_category;
    public String address_text;
    public int yyd;
    /**
     * voice_introduction_time is an int here, while FriendListDataEntity keeps the same name as a
     * String.
     */
    public int voice_introduction_time;
    public String is_member;
    public String expect_wedding;
    public String voice_introduction;
    public String favorite;
    public String role;
    public String constellation_icon;
    public String feeling;
    public String shape;
    public String self;
    public String step;
    public String new_user;
    public List<QuestionAnswer> q_a;
    public List<PhotoAlbumsEntity> photo_albums;

    public List<String> identity_images;

    public String signature;

    /**
     * The three label lists share LabelEntity; each item is an id and name pair.
     */
    public List<UserInfoEntity.LabelEntity> addictions;
    public List<UserInfoEntity.LabelEntity> dispositions;
    public List<UserInfoEntity.LabelEntity> interests;

    public String zmg_status;

    public DataScore data_score;

    /**
     * This field has the same type as the outer class, so nesting can repeat; it stays null when
     * unset.
     */
    public UserInfoEntity review_info;

    /**
     * Per-part scores are stored as floats. total is a field of its own and is not computed here
     * from the other parts.
     */
    public static class DataScore implements Serializable{
        /**
         *  "total": 25,
         *                         "basic": 10,
         *                         "photo": 10,
         *                         "intro": 5,
         *                         "q_a": 0,
         *                         "tag": 0
         */
        public float total;
        public float basic;
        public float photo;
        public float intro;
        public float q_a;
        public float tag;
    }

    public static class QuestionAnswer implements Serializable{

        public String id;
        public String question;
        /**
         * flag is an int kept beside answer. answer is a list, so one question can hold several
         * answers.
         */
        public int flag;
        public List<String> answer;
    }

    public static class PhotoAlbumsEntity implements Serializable {
        public String id;
        public String image;
        public String is_front_cover;
        public String like_num;

        /**
         * A no-arg constructor sits alongside the image constructor, so an instance can be built
         * empty and filled in field by field.
         */
        public PhotoAlbumsEntity(){}

        public PhotoAlbumsEntity(String image) {
            this.image = image;
        }

        @Override
        public String toString() {
            return image;
        }
    }

    public static class LabelEntity implements Serializable {

        /**
         * id : 1
         * name : 爱好31
         */

        public String id;
        public String name;

        @Override
        public String toString() {
            return name;
        }
    }

}
