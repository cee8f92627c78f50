package cn.sy233;

import android.content.Context;

/**
 * One database per process, shared by the update manager and the download service.
 */
public final class DatabaseFactory {
    private static DatabaseManager instance;

    private DatabaseFactory() {}

    public static synchronized DatabaseManager create(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context.getApplicationContext());
        }
        return instance;
    }
}
