/*
 * Maps a DBType to its configuration object through each config class's getInstance. COMMON,
 * LABEL, MARKET and ADB resolve only in getDataBaseConfig, HBASE only in getHbaseDataBaseConfig,
 * and every other pairing yields null.
 */
package com.jalnera.member.db.core;

import com.jalnera.member.db.core.config.AdbConfig;
import com.jalnera.member.db.core.config.CommonConfig;
import com.jalnera.member.db.core.config.DataBaseConfig;
import com.jalnera.member.db.core.config.HbaseConfig;
import com.jalnera.member.db.core.config.HbaseDataBaseConfig;
import com.jalnera.member.db.core.config.LabelConfig;
import com.jalnera.member.db.core.config.MarketConfig;

/**
 * 数据源管理类
 */
public class DataSourceManager {

    /**
     * 获得数据库配置对象
     * @param dataSourceType
     * @return
     */
     static DataBaseConfig getDataBaseConfig(DBType dataSourceType){

        // A null dataSourceType makes this enum switch throw NullPointerException rather than
        // reach default.
        switch (dataSourceType){
            case COMMON:
                return CommonConfig.getInstance();
            case LABEL:
                return LabelConfig.getInstance();
            case MARKET:
                return MarketConfig.getInstance();
            case ADB:
                return AdbConfig.getInstance();
            default:
                return null;
        }
    }

    public static HbaseDataBaseConfig getHbaseDataBaseConfig(DBType dataSourceType){
        if (dataSourceType == DBType.HBASE) {
            return HbaseConfig.getInstance();
        } else {
            return null;
        }
    }
}
