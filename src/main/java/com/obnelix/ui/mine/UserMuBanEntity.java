/*
 * Groups three lists of Info records, named favorite, feeling and intro, and each list uses the
 * same four-string Info shape.
 */
package com.obnelix.ui.mine;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.util.List;

public class UserMuBanEntity extends CommonEntity<UserMuBanEntity> {
    public List<Info> favorite;
    public List<Info> feeling;
    public List<Info> intro;

    /**
     * Info is a non-static inner class, so each instance is tied to an enclosing UserMuBanEntity.
     */
    public class Info {
        public String content;
        public String id;
        public String type;
        public String title;
    }

}
