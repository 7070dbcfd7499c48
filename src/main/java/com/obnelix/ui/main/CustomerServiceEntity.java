/*
 * Holds only a user_id; its type argument is a list of this class.
 */
package com.obnelix.ui.main;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.util.List;

public class CustomerServiceEntity extends CommonEntity<List<CustomerServiceEntity>> {

    public String user_id;

}
