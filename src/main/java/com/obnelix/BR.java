/*
 * Holds the binding-resource ids for the app; only the catch-all id 0, named _all, is defined.
 */
package com.obnelix;

public class BR {
    public static final int _all = 0;
}
