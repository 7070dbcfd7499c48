/*
 * One album photo record holding id, image, cover flag and like count, all kept as strings.
 */
package com.obnelix.ui.mine.user.info;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.util.List;

public class PhotoAlbumsEntity extends CommonEntity<List<PhotoAlbumsEntity>> {
    public String id;
    public String image;
    /**
     * 是否为封面 1是 0不是
     */
    public String is_front_cover;
    /**
     * 被点赞数
     */
    public String like_num;

    /**
     * String conversion yields the image value, which is null when it was never set.
     */
    @Override
    public String toString() {
        return image;
    }
}
