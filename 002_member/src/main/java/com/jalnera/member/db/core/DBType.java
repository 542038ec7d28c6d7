/*
 * Backing stores; NONE maps to no configuration in DataSourceManager.
 */
package com.jalnera.member.db.core;

/**
 * 数据库源枚举
 */
public enum DBType {

    LABEL, ADB, COMMON, MARKET, HBASE, NONE

}
