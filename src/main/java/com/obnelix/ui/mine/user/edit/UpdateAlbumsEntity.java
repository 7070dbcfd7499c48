/*
 * Describes one album image with an id, image, cover flag and like count, all Strings, and is
 * Serializable.
 */
package com.obnelix.ui.mine.user.edit;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class UpdateAlbumsEntity implements Serializable {
    public String id;
    public String image;
    public String is_front_cover; //是否是封面
    public String like_num;

    public UpdateAlbumsEntity(String id, String image) {
        this.id = id;
        this.image = image;
    }

    /**
     * The no-argument constructor leaves every field null.
     */
    public UpdateAlbumsEntity() {
    }

    /**
     * Returns image, so the object prints as its image string.
     */
    @NonNull
    @Override
    public String toString() {
        return image;
    }
}
