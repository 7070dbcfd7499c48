package com.obnelix.ui.mine.user.edit

/**
 * @Description: 城市类实体
 */
class AreasEntity
