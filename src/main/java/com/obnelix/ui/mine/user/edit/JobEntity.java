/*
 * Pairs an identity id with a name, with CommonEntity typed to a List of this class.
 */
package com.obnelix.ui.mine.user.edit;

import androidx.annotation.NonNull;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.util.List;

/**
 * 身份列表
 */
public class JobEntity extends CommonEntity<List<JobEntity>> {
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
