/*
 * A topic with id, name, description, hot and image strings; DynamicListEntity embeds lists of
 * these.
 */
package com.obnelix.ui.square;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.util.List;

public class TopicsListEntity extends CommonEntity<List<TopicsListEntity>> {

    public String id;
    public String name;
    public String description;
    public String hot;
    public String image;
}
