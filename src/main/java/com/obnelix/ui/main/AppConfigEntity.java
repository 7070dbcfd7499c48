/*
 * App-wide settings: service content and time, chat tips, and the zhzyTemplate entries that list
 * adapters show as typed rows.
 */
package com.obnelix.ui.main;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.util.List;

public class AppConfigEntity extends CommonEntity<AppConfigEntity> {

    public String service_content;
    public String service_time;
    public String chat_tips;
    public List<ZhzyTemplateEntity> zhzyTemplate;
}
