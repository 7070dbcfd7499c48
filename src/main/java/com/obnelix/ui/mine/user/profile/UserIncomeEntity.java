/*
 * An income option with a string id and name; its text form is the name alone.
 */
package com.obnelix.ui.mine.user.profile;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.util.List;

public class UserIncomeEntity extends CommonEntity<List<UserIncomeEntity>> {

    public String id;
    public String name;

    @Override
    public String toString() {
        return name;
    }
}
