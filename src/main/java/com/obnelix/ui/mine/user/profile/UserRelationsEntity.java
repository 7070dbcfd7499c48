/*
 * A relation entry with id, name and gender; toString returns only the name, so gender never shows
 * in its text form.
 */
package com.obnelix.ui.mine.user.profile;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.util.List;

public class UserRelationsEntity  extends CommonEntity<List<UserRelationsEntity>> {

    public String id;
    public String name;
    public String gender;

    @Override
    public String toString() {
        return name;
    }
}
