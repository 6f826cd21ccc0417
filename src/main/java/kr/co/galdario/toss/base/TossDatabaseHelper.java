/*
 * Keeps the local SQLite cache of Mall, Product and DeletedItem rows through ORMLite. It creates
 * and upgrades the three tables, hands out lazily created DAOs, and merges incoming objects with
 * stored rows. get(Product) and get(Mall) write an incoming object only when it is newer than the
 * stored copy. Otherwise they copy the stored tossed or subscribed flag onto it, so callers pass
 * fresh objects through these methods. DeletedItem rows record id and type pairs; setDeleteItem
 * adds each pair once and isDeletedItem looks it up.
 */
package kr.co.galdario.toss.base;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.galdario.toss.models.DeletedItem;
import kr.co.galdario.toss.models.Mall;
import kr.co.galdario.toss.models.Product;
import kr.co.galdario.toss.utils.log;

/**
 * {@link TossApp} Application<br />
 * DB table을 구성한다.
 *
 * @see Mall, Product, DeletedItem
 *
 * @see OrmLiteSqliteOpenHelper
 */
public class TossDatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "tossdb.sqlite";

    /**
     * Set the version of your database
     */
    private static final int DATABASE_VERSION = 5;

    private Dao<Mall, Integer> mallDao = null;
    private Dao<Product, Integer> productDao = null;
    private Dao<DeletedItem, Integer> deletedItemsDao = null;

    public TossDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Mall.class);
            TableUtils.createTable(connectionSource, Product.class);
            TableUtils.createTable(connectionSource, DeletedItem.class);
        } catch (Exception e) {
            log.error(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            List<String> allSql = new ArrayList<String>();

            // Versions 1 to 3 drop the mall and deleted-item tables and then call onCreate.
            // Version 4 drops and recreates only the product table, then falls through the empty
            // version 5 and default cases.
            switch (oldVersion) {
                case 1:
                case 2:
                case 3:
                    //drop table if exists
                    TableUtils.dropTable(connectionSource, Mall.class, true);
                    TableUtils.dropTable(connectionSource, DeletedItem.class, true);

                    //re create table
                    onCreate(db, connectionSource);
                    break;
                case 4:
                    //drop table if exists
                    TableUtils.dropTable(connectionSource, Product.class, true);
                    //re create table
                    TableUtils.createTable(connectionSource, Product.class);
                case 5:
                default:

            }

            for (String sql : allSql) {
                db.execSQL(sql);
            }
        } catch (SQLException e) {
            log.error(e);
            try {
                //drop table if exists
                TableUtils.dropTable(connectionSource, Mall.class, true);
                TableUtils.dropTable(connectionSource, Product.class, true);
                TableUtils.dropTable(connectionSource, DeletedItem.class, true);

                //re create table
                onCreate(db, connectionSource);
            } catch (java.sql.SQLException e1) {
                e1.printStackTrace();
            }
            throw new RuntimeException(e);
        } catch (java.sql.SQLException e) {
            log.error(e);
            try {
                //drop table if exists
                TableUtils.dropTable(connectionSource, Mall.class, true);
                TableUtils.dropTable(connectionSource, Product.class, true);
                TableUtils.dropTable(connectionSource, DeletedItem.class, true);

                //re create table
                onCreate(db, connectionSource);
            } catch (java.sql.SQLException e1) {
                e1.printStackTrace();
            }
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the Database Access Object (DAO) for our Product class.
     * It will create it or just give the cached
     * value.
     */
    public Dao<Product, Integer> getProductDao() {
        // The DAO is created on first use and then cached. If getDao throws, the error is printed
        // and null is returned, and the next call tries again; the mall and deleted-item getters
        // follow the same rule.
        if (productDao == null) {
            try {
                productDao = getDao(Product.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return productDao;
    }

    public Dao<Mall, Integer> getMallDao() {
        if (mallDao == null) {
            try {
                mallDao = getDao(Mall.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return mallDao;
    }



    public Dao<DeletedItem, Integer> getDeletedItemsDao() {
        if (deletedItemsDao == null) {
            try {
                deletedItemsDao = getDao(DeletedItem.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return deletedItemsDao;
    }

    public Product get(Product item) {
        Product cached = getProduct(item.getId());
        // Times are compared in milliseconds. A stored row at 1000 and an incoming item at 2000
        // writes the item. An incoming time that is equal or older keeps the stored row and only
        // copies its tossed flag onto the returned item.
        if (cached == null || cached.getUpdateTime().getTime() < item.getUpdateTime().getTime()) {
            try {
                getProductDao().createOrUpdate(item);
            } catch (java.sql.SQLException e) {
                log.error(e);
            }
        }
        else {
            item.setTossed(cached.getTossed());
        }
        return item;
    }

    public Product getProduct(int id) {
        Product product = null;
        try {
            // Any exception, including one from a null DAO, is swallowed and returned as null.
            // get(Product) treats that the same as no stored row.
            product = getProductDao().queryForId(id);
        }
        catch (Exception e) {

        }
        return product;
    }

    public Mall get(Mall item) {
        Mall cached = getMall(item.getId());
        if (cached == null || cached.getUpdateTime().getTime() < item.getUpdateTime().getTime()) {
            try {
                getMallDao().createOrUpdate(item);
            } catch (java.sql.SQLException e) {
                log.error(e);
            }
        }
        else {
            // The stored subscription flag wins over the incoming one whenever the stored row is
            // at least as new.
            item.setSubscribed(cached.getSubscribed());
        }
        return item;
    }

    public Mall getMall(int id) {
        Mall mall = null;
        try {
            mall = getMallDao().queryForId(id);
        }
        catch (Exception e) {

        }
        return mall;
    }

    public boolean isDeletedItem(Integer id, DeletedItem.Type type) {
        boolean exists = false;
        try {
            // Matches on both the id and type columns, so one id under two types counts as two
            // separate entries. Any query error is logged and reads as not deleted.
            Map<String, Object> keyValueMap = new HashMap<String, Object>(2);
            keyValueMap.put("id", id);
            keyValueMap.put("type", type);
            List<DeletedItem> list = getDeletedItemsDao().queryForFieldValues(keyValueMap);
            if (list != null && list.size() != 0) {
                exists = true;
            }
        } catch (Exception e) {
            log.error(e);
        }
        return exists;
    }

    public void setDeleteItem(Integer id, DeletedItem.Type type) {
        // Checked first so that repeated calls do not add a second row for the same pair.
        if (isDeletedItem(id, type) == false) {
            try {
                getDeletedItemsDao().createOrUpdate(new DeletedItem(id, type));
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
