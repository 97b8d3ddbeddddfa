package com.gallerex.web.manager.cache.db;

import com.gallerex.app.BaseApplication;

import java.io.File;

/**
 * Where the app keeps its local databases (School.db).
 */
public class DbPaths {
    public static final File dir = BaseApplication.getInstance().getDatabasePath("School.db").getParentFile();

    static {
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
