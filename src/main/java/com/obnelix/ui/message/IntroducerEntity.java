/*
 * Holds one user_id, email, username, nickname and avatar; its type argument is this class itself.
 */
package com.obnelix.ui.message;

import com.obtalio.tbcommon.base.entity.CommonEntity;

public class IntroducerEntity extends CommonEntity<IntroducerEntity> {
    public String user_id;
    public String email;
    public String username;
    public String nickname;
    public String avatar;
}
