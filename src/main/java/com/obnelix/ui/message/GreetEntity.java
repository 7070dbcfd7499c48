/*
 * Holds a total count and a list of User items; its CommonEntity type argument is this class
 * itself.
 */
package com.obnelix.ui.message;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.io.Serializable;
import java.util.List;

public class GreetEntity extends CommonEntity<GreetEntity> {

    public int total;
    public List<User> list;

    @Override
    public String toString() {
        return "GreetEntity{" +
                ", total=" + total +
                '}';
    }

    /**
     * User is an inner, non-static class, so each User instance is tied to an enclosing
     * GreetEntity instance.
     */
    public class User implements Serializable {

        public String id;
        public String user_id;
        public String username;
        public String nickname;
        public String avatar;
        public String created_at;

        @Override
        public String toString() {
            return "User{" +
                    "username='" + username + '\'' +
                    '}';
        }
    }
}
