/*
 * Stores user ids as LitePal rows and answers lookups over them: one method checks a single id and
 * the other collects every stored id.
 */
package com.obnelix.db;

import java.util.HashSet;
import java.util.List;

import org.litepal.crud.DataSupport;

public class CustomerServiceDB extends DataSupport{
    public String userId;

    public static boolean hasCustomerService(String userId) {
        // True when at least one row has a matching userId, so duplicate rows still give true.
        return DataSupport.where("userId=?", userId).count(CustomerServiceDB.class) > 0;
    }

    public static HashSet<String> getCustomerServices() {
        List<CustomerServiceDB> list = DataSupport.findAll(CustomerServiceDB.class);
        HashSet<String> set = new HashSet<>();
        for (CustomerServiceDB customerService : list) {
            // The set drops repeats, so two rows with the same userId give one entry.
            set.add(customerService.userId);
        }
        return set;
    }
}
