/*
 * Holds the purchasable plans, each with id, number and price strings, plus a list of banner
 * strings.
 */
package com.obnelix.ui.mine.user.yyd;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.util.List;

public class YydPlansEntity extends CommonEntity<YydPlansEntity> {

    public List<Plans> plans;
    public List<String> banner;

    public class Plans {

        public String id;
        public String number;
        public String price;
    }
}
