/*
 * A lazily created PurchaseDao singleton. The volatile field and the second null check under the
 * class lock keep concurrent first calls from building two instances.
 */
package com.lanrato.riversdk.gm99.purchase.dao;

import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;

/**
 * GM99's stored purchase data.
 */
public class GM99PurchaseDao extends PurchaseDao {
    private static volatile GM99PurchaseDao instance;

    private GM99PurchaseDao() {
    }

    public static GM99PurchaseDao getInstance() {
        if (instance == null) {
            synchronized (GM99PurchaseDao.class) {
                if (instance == null) {
                    instance = new GM99PurchaseDao();
                }
            }
        }
        return instance;
    }
}
