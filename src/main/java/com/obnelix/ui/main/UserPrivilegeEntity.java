/*
 * Id and name pair; its CommonEntity type argument is a list of this class.
 */
package com.obnelix.ui.main;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.util.List;

public class UserPrivilegeEntity extends CommonEntity<List<UserPrivilegeEntity>> {

    /**
     * id : 1
     * name : 教育背景
     */

    public String id;
    public String name;
}
