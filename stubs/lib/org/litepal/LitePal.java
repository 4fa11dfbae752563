// Stands in for LitePal (org.litepal:core, not served by any registry): the static entry point.
// initialize(Context) is called from the Application; the database is opened lazily on first use.
// Its name is the <dbname value="..."/> of assets/litepal.xml when that file exists, else "litepal".
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.crud.DataHandler;
import org.litepal.crud.LitePalSupport;
import org.litepal.crud.async.SaveExecutor;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LitePal {

    private static Context context;
    private static SQLiteOpenHelper helper;

    private LitePal() {
    }

    public static synchronized void initialize(Context ctx) {
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (app != context) {
            if (helper != null) {
                helper.close();
                helper = null;
            }
            context = app;
        }
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (context == null) {
            throw new IllegalStateException("LitePal.initialize(Context) has not been called");
        }
        if (helper != null && !context.getDatabasePath(helper.getDatabaseName()).exists()) {
            // the file was deleted (e.g. on logout): start a new one instead of writing into it
            helper.close();
            helper = null;
        }
        if (helper == null) {
            helper = new SQLiteOpenHelper(context, databaseName(context), null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    private static String databaseName(Context ctx) {
        String name = "litepal";
        try {
            InputStream in = ctx.getAssets().open("litepal.xml");
            try {
                Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
                String xml = scanner.hasNext() ? scanner.next() : "";
                Matcher m = Pattern.compile("<dbname\\s+value\\s*=\\s*\"([^\"]+)\"").matcher(xml);
                if (m.find()) {
                    name = m.group(1);
                }
            } finally {
                in.close();
            }
        } catch (Exception ignored) {
            // no litepal.xml: keep the default name
        }
        return name.endsWith(".db") ? name : name + ".db";
    }

    public static FluentQuery select(String... columns) {
        return new FluentQuery().select(columns);
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return new FluentQuery().find(modelClass);
    }

    /** Deletes the rows matching the conditions ("date < ?", args...), or all rows. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        SQLiteDatabase db = getDatabase();
        DataHandler.ensureTable(db, modelClass);
        return db.delete(DataHandler.tableName(modelClass), DataHandler.selection(conditions),
                DataHandler.selectionArgs(conditions));
    }

    /**
     * Saves every model in one transaction; returns false (and saves none) if one fails. The
     * transaction runs under DataHandler's lock (see DataHandler.ensureTable).
     */
    public static <T extends LitePalSupport> boolean saveAll(Collection<T> collection) {
        synchronized (DataHandler.class) {
            SQLiteDatabase db = getDatabase();
            db.beginTransaction();
            try {
                for (T model : collection) {
                    if (!model.save()) {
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

    public static <T extends LitePalSupport> SaveExecutor saveAllAsync(final Collection<T> collection) {
        final List<T> copy = new ArrayList<>(collection);
        return new SaveExecutor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saveAll(copy);
            }
        });
    }
}
