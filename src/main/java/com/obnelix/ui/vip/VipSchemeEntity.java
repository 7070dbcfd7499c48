/*
 * A membership scheme with name, description, note and a price string; the type argument is a list
 * of these.
 */
package com.obnelix.ui.vip;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.util.List;

public class VipSchemeEntity extends CommonEntity<List<VipSchemeEntity>> {

    public String id;
    public String name;
    public String description;
    public String price;
    public String note;
}
