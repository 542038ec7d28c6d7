/*
 * Loads a table's column metadata from the COMMON database by joining meta_column to meta_table on
 * the table name, and wraps all returned rows in a MetaModel.
 */
package com.jalnera.member.db.core;

import cn.hutool.json.JSONArray;

import com.jalnera.member.db.core.config.DataBaseConfig;
import com.jalnera.member.utils.JdbcHelper;

import javax.sql.DataSource;

/**
 * 慢实现(从数据库根据表名取出相关信息后接入缓存)
 * 用于从数据库里面获取表名相关的字段信息
 */
public class MetaManager extends DBManager implements Cache<String,MetaModel> {

    /**
     * This Cache signature fits the slow delegate a Memoizer calls on a miss; each call here
     * queries the database again.
     */
    @Override
    public MetaModel getMetaData(String tableName) {
        //TODO 取若干字段 支持多库配置
        DataBaseConfig dataBaseConfig = DataSourceManager.getDataBaseConfig(DBType.COMMON);
        assert dataBaseConfig != null;
        DataSource dataSource = dataBaseConfig.getDataSource();
         String sql = "SELECT " +
                "*" +
                "from meta_column c INNER JOIN meta_table t ON c.meta_table_id = t.id WHERE t.table_name = ?";
        // The table name is bound as a parameter, not spliced into the SQL.
        JSONArray data = JdbcHelper.doExecuteQuery(dataSource,sql,new Object[]{tableName});
        return  new MetaModel(data);
    }
}
