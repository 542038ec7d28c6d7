/*
 * Lazily builds and returns a single shared AdbJsonBaseDataManager for DBType.ADB.
 */
package com.jalnera.member.db.adb;

import com.jalnera.member.db.core.DBType;

public class AdbEngine {

    private static AdbJsonBaseDataManager adbInstance = null;

    /**
     * Synchronized so concurrent first calls cannot each construct a separate manager.
     */
    synchronized public static AdbJsonBaseDataManager getAdbInstance(){
        if (adbInstance == null) {
            adbInstance = new AdbJsonBaseDataManager(DBType.ADB);
        }
        return adbInstance;
    }
}
