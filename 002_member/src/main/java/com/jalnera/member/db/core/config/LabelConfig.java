/*
 * Holds the single DataBaseConfig built from the label entries of db.properties.
 */
package com.jalnera.member.db.core.config;

/**
 * label库配置
 */
public class LabelConfig {

    private static final DataBaseConfig INSTANCE = new DataBaseConfig("label");

    public static DataBaseConfig getInstance() {
        return INSTANCE;
    }
}
