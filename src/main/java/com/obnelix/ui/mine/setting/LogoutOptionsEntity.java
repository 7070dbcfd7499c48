/*
 * Describes one account-deletion option made of string fields.
 */
package com.obnelix.ui.mine.setting;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.util.List;

/**
 * 注销账户选项对象
 */
public class LogoutOptionsEntity extends CommonEntity<List<LogoutOptionsEntity>> {
    public String extra;
    public String id;
    public String info;
    /**
     * isCheck defaults to false on each new instance.
     */
    public boolean isCheck;
    public String reason;
}
