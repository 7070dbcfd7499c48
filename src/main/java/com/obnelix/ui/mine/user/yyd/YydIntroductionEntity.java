/*
 * An introduction item with title and content plus amount, unit and dose, all strings; the type
 * argument is a list of these.
 */
package com.obnelix.ui.mine.user.yyd;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.util.List;

public class YydIntroductionEntity extends CommonEntity<List<YydIntroductionEntity>> {
    public String id;
    public String title;
    public String content;
    public String amount;
    public String unit;
    public String dose;
}
