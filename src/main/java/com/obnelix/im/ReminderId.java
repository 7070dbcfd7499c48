/*
 * Reminder id constants: INVALID is -1, SESSION is 0 and CONTACT is 1.
 */
package com.obnelix.im;

public class ReminderId {

    public final static int INVALID = -1;

    public final static int SESSION = 0;

    public final static int CONTACT = 1;
}
