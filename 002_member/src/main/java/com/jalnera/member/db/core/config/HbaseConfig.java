/*
 * The single shared HbaseDataBaseConfig, so every caller reuses one HBase connection.
 */
package com.jalnera.member.db.core.config;

/**
 * HBase库配置
 */
public class HbaseConfig extends HbaseDataBaseConfig {

    private static final HbaseConfig INSTANCE = new HbaseConfig();

    public static HbaseConfig getInstance() {
        return INSTANCE;
    }
}
