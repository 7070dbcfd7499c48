/*
 * Holds two strings, image and watermark_image; its type argument is this class itself.
 */
package com.obnelix.ui.main;

import com.obtalio.tbcommon.base.entity.CommonEntity;

public class UploadFileEntity extends CommonEntity<UploadFileEntity> {

    public String image;
    public String watermark_image;
}
