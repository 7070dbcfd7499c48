/*
 * Pairs a school id with a name, with CommonEntity typed to a List of this class.
 */
package com.obnelix.ui.mine.user.edit;

import androidx.annotation.NonNull;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.util.List;

/**
 * 学校对应对象
 */
public class EducationEntity extends CommonEntity<List<EducationEntity>> {
    public String id;
    public String name;

    /**
     * Returns name, so the object displays as its name wherever toString is used.
     */
    @NonNull
    @Override
    public String toString() {
        return name;
    }
}
