/*
 * Declares no fields; its type argument marks a payload that is a list of strings.
 */
package com.obnelix.ui.mine.user.yyd;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.util.List;

public class UnlockUserEntity extends CommonEntity<List<String>>{
}
