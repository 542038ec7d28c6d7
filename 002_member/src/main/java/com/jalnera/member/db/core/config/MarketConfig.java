/*
 * Holds the single DataBaseConfig built from the market entries of db.properties.
 */
package com.jalnera.member.db.core.config;

/**
 * market库配置
 */
public class MarketConfig {

    private static final DataBaseConfig INSTANCE = new DataBaseConfig("market");

    public static DataBaseConfig getInstance() {
        return INSTANCE;
    }
}
