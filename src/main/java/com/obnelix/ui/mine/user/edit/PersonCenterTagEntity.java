/*
 * Describes one selectable tag, with CommonEntity typed to a List of Lists of this class.
 */
package com.obnelix.ui.mine.user.edit;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.util.List;

public class PersonCenterTagEntity extends CommonEntity<List<List<PersonCenterTagEntity>>> {
    public String id;

    @Override
    public String toString() {
        return name;
    }

    public String name;
    /**
     * isSelected is set by neither constructor and starts false.
     */
    public boolean isSelected;

    public PersonCenterTagEntity(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The no-argument constructor leaves id and name null.
     */
    public PersonCenterTagEntity() {
    }
}
