/*
 * Holds one string named image; its type argument is this class itself.
 */
package com.obnelix.ui.main;

import com.obtalio.tbcommon.base.entity.CommonEntity;

public class UploadVoiceEntity extends CommonEntity<UploadVoiceEntity> {

    public String image;
}
