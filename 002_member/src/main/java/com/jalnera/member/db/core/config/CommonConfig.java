/*
 * Holds the single DataBaseConfig built from the common entries of db.properties.
 */
package com.jalnera.member.db.core.config;

/**
 * common库配置
 */
public class CommonConfig {

    private static final DataBaseConfig INSTANCE = new DataBaseConfig("common");

    public static DataBaseConfig getInstance() {
        return INSTANCE;
    }
}
