// Stands in for LitePal (org.litepal:core, not served by any registry): the base class of the
// stored models. Each subclass gets a table of its own, named after the class, with an "id"
// primary key and one column per plain field (see DataHandler).
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.util.List;

public class LitePalSupport {

    /** Row id of this object in its table; 0 while not saved. */
    long baseObjId;

    boolean isSaved() {
        return baseObjId > 0;
    }

    /**
     * Inserts the object, or updates its row when it was saved or read before (inserting it
     * again when that row is gone).
     */
    public synchronized boolean save() {
        try {
            SQLiteDatabase db = LitePal.getDatabase();
            DataHandler.ensureTable(db, getClass());
            ContentValues values = DataHandler.toValues(this);
            String table = DataHandler.tableName(getClass());
            int updated = 0;
            if (isSaved()) {
                updated = db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)});
            }
            if (updated == 0) {
                long id = db.insertOrThrow(table, null, values);
                DataHandler.assignId(this, id);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Updates every row that matches the conditions ("date = ?", args...) with this object's
     * values, or inserts the object when none matches; under DataHandler's lock, as one step.
     */
    public synchronized boolean saveOrUpdate(String... conditions) {
        if (conditions == null || conditions.length == 0) {
            return save();
        }
        synchronized (DataHandler.class) {
            List<? extends LitePalSupport> found = LitePal.where(conditions).find(getClass());
            if (found.isEmpty()) {
                return save();
            }
            SQLiteDatabase db = LitePal.getDatabase();
            db.beginTransaction();
            try {
                for (LitePalSupport row : found) {
                    baseObjId = row.baseObjId;
                    if (!save()) {
                        return false;
                    }
                }
                db.setTransactionSuccessful();
                return true;
            } finally {
                db.endTransaction();
            }
        }
    }

    /** Deletes this object's row; returns the number of rows deleted (0 when it was never saved). */
    public synchronized int delete() {
        if (!isSaved()) {
            return 0;
        }
        SQLiteDatabase db = LitePal.getDatabase();
        DataHandler.ensureTable(db, getClass());
        int rows = db.delete(DataHandler.tableName(getClass()), "id = ?",
                new String[]{String.valueOf(baseObjId)});
        DataHandler.assignId(this, 0);
        return rows;
    }
}
