// Stand-in for the LitePal library (org.litepal 1.x/2.x DataSupport API, not served by any registry): only the members this app calls.
package org.litepal.crud;

import java.util.List;

/** A query with a where clause ("userId=?") and its arguments. */
public class ClusterQuery {
    private final String where;
    private final String[] args;

    ClusterQuery(String[] conditions) {
        if (conditions == null || conditions.length == 0) {
            where = null;
            args = null;
        } else {
            where = conditions[0];
            args = new String[conditions.length - 1];
            System.arraycopy(conditions, 1, args, 0, args.length);
        }
    }

    public int count(Class<?> modelClass) {
        return DataSupport.countWhere(modelClass, where, args);
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.findWhere(modelClass, where, args);
    }
}
