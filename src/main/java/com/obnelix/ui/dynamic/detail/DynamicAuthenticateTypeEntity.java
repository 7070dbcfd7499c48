/*
 * Response payload that holds a status string and a type string, both kept as raw text.
 */
package com.obnelix.ui.dynamic.detail;

import com.obtalio.tbcommon.base.entity.CommonEntity;

public class DynamicAuthenticateTypeEntity extends CommonEntity<DynamicAuthenticateTypeEntity> {
    public String status;
    public String type;
}
