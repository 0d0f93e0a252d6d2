// Stand-in for the LitePal library (not served): rows of model classes in Android's SQLite.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;

import org.litepal.crud.DataHandler;

public class LitePal {
    private LitePal() {
    }

    /** Reads assets/litepal.xml (dbname, version, mappings) and keeps the context. */
    public static void initialize(Context context) {
        DataHandler.initialize(context);
    }

    /** conditions: a where clause with ? placeholders, then its arguments. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return DataHandler.delete(modelClass, conditions);
    }

    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        return DataHandler.update(modelClass, values, conditions);
    }
}
