/*
 * A profile label with a string id and name; the type argument is a list of such labels.
 */
package com.obnelix.ui.mine.user.profile;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.util.List;

public class ProfileLabelEntity extends CommonEntity<List<ProfileLabelEntity>> {

    public String id;
    public String name;
}
