/*
 * Holds the single DataBaseConfig built from the adb entries of db.properties.
 */
package com.jalnera.member.db.core.config;

/**
 * adb库配置
 */
public class AdbConfig {

    private static final DataBaseConfig INSTANCE = new DataBaseConfig("adb");

    public static DataBaseConfig getInstance() {
        return INSTANCE;
    }
}
