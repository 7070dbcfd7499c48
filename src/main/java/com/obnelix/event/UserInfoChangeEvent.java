/*
 * Event object that wraps the UserInfoEntity reference passed at construction.
 */
package com.obnelix.event;

import com.obnelix.ui.main.UserInfoEntity;

public class UserInfoChangeEvent {

    public UserInfoEntity mEntity;

    public UserInfoChangeEvent(UserInfoEntity entity) {
        mEntity = entity;
    }
}
