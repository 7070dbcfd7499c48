package com.obnelix.ui.mine.user.edit

/**
 * @Description: 上次修改基本信息时间实体
 */
class CheckEditInfoEntity
