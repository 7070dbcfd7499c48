/*
 * Holds a version string, its content text and a url.
 */
package com.obnelix.ui.main;

import com.obtalio.tbcommon.base.entity.CommonEntity;

public class AppVersionEntity extends CommonEntity<AppVersionEntity> {

    public String version;
    public String content;
    public String url;
}
