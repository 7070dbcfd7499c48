/*
 * A category with a title plus separate icon strings for its normal and selected states.
 */
package com.obnelix.ui.start.guide;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.util.List;

public class PremiumCategoryEntity extends CommonEntity<List<PremiumCategoryEntity>> {
    public String id;
    public String title;
    public String icon;
    public String icon_selected;
}
