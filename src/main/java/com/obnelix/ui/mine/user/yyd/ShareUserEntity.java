/*
 * A user row for ShareListEntity's user list; a plain class, not a CommonEntity subtype.
 */
package com.obnelix.ui.mine.user.yyd;

public class ShareUserEntity {

    public String id;
    public String user_id;
    public String nickname;
    public String avatar;
    public int reg_yyd;
    public int info_yyd;
    public String info_review;
}
