/*
 * Static helpers that run SQL against a pooled DataSource chosen by DBType, or against a
 * java.sql.Connection the caller supplies, and run HBase reads and writes against the connection
 * configured for HBASE. Each method resolves its target through DataSourceManager and passes the
 * work to JdbcHelper. The only work done here is shaping results: extracting a single row,
 * flattening rows to value arrays, mapping JSON to a bean, and turning JSON parameter arrays into
 * lists. The Connection overloads leave getConnection, startTx, commit and rollBack to the caller,
 * so several statements can share one connection, and every catch rethrows unchanged.
 */
package com.jalnera.member.db.core;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.jalnera.member.db.core.config.DataBaseConfig;
import com.jalnera.member.db.core.config.HbaseDataBaseConfig;
import com.jalnera.member.utils.JdbcHelper;

import java.util.List;

import javax.sql.DataSource;

import org.apache.hadoop.hbase.client.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The unqualified Connection in this class is the HBase client type imported above; every JDBC
 * connection is written out as java.sql.Connection.
 */
public class DBManager {

    private static Logger logger = LoggerFactory.getLogger(DBManager.class.getName());

    /**
     * Only COMMON, LABEL, MARKET and ADB have a SQL config; for HBASE or NONE it is null, the
     * assert catches that only when the JVM runs with assertions enabled, and otherwise
     * getDataSource throws NullPointerException.
     */
    private static DataSource getDbDataSource(DBType dbType) {
        DataBaseConfig dataBaseConfig = DataSourceManager.getDataBaseConfig(dbType);
        assert dataBaseConfig != null;
        return dataBaseConfig.getDataSource();
    }

    /**
     * Same lookup on the HBase side: only HBASE has a config, so any other DBType gives null and,
     * with assertions off, a NullPointerException on getConnection.
     */
    private static Connection getHbaseConnection(DBType dbType) {
        HbaseDataBaseConfig dataBaseConfig = DataSourceManager.getHbaseDataBaseConfig(dbType);
        assert dataBaseConfig != null;
        return dataBaseConfig.getConnection();
    }

    /**
     * 执行查询操作
     * 查询结果为空或多条数据时返回null
     *
     * @param sql
     * @param params
     * @return
     * @throws Exception
     */
    public static JSONObject doQueryJSONObject(DBType dbType, String sql, Object[] params) {
        // Since the method declares no checked exceptions, the rethrow compiles only because
        // everything in the try throws unchecked exceptions, and those reach the caller unchanged.
        try {
            DataSource dataSource = getDbDataSource(dbType);
            JSONArray jsonArray = JdbcHelper.doExecuteQuery(dataSource, sql, params);

            if (jsonArray == null || jsonArray.size() == 0) {
                return null;
            }

            // Exactly one row is required; with 3 rows the data is dropped and null comes back, so
            // a caller seeing null cannot tell no match from more than one match.
            if (jsonArray.size() == 1) {
                return jsonArray.getJSONObject(0);
            } else {
                // TODO:多条数据处理
                return null;
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 执行查询操作
     * @param sql
     * @param params
     * @return
     * @throws Exception
     */
    public static JSONArray doQueryJSONArray(DBType dbType, String sql, Object[] params) {
        try {
            DataSource dataSource = getDbDataSource(dbType);
            JSONArray jsonArray = JdbcHelper.doExecuteQuery(dataSource, sql, params);

            // No rows gives null rather than an empty array, so callers must check for null before
            // iterating.
            if (jsonArray == null || jsonArray.size() == 0){
                return null;
            }

            JSONArray array = new JSONArray();

            // Each row is flattened to an Object[] of its values and its column names are lost;
            // e.g. a row {id:1, name:"a"} becomes one element holding 1 and "a", in the order the
            // row object yields its values.
            for (Object o : jsonArray) {
                JSONObject jsonObject = (JSONObject) o;
                Object[] objects = jsonObject.values().toArray();
                array.add(objects);
            }
            return array;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 执行查询操作 返回jsonArray格式
     * @param sql
     * @param params
     * @return
     * @throws Exception
     */
    public static JSONArray doQueryJSONObjectArray(DBType dbType, String sql, Object[] params) {
        try {
            DataSource dataSource = getDbDataSource(dbType);
            // Returns JdbcHelper's rows as they are, unlike doQueryJSONArray, which turns no rows
            // into null and each row into a value array.
            return JdbcHelper.doExecuteQuery(dataSource, sql, params);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 执行查询操作,事务方式 返回jsonArray格式
     * @param connection
     * @param sql
     * @param params
     * @return
     */
    public static JSONArray doQueryJSONObjectArray(java.sql.Connection connection, String sql, Object[] params) {
        try {
            // Uses the caller's connection instead of the pool, so the query sees the state of
            // whatever transaction the caller has open on it.
            return JdbcHelper.doExecuteQuery(connection, sql, params);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 执行update操作
     * @param sql
     * @param params
     * @return
     * @throws Exception
     */
    public static int executeUpdate(DBType dbType, String sql, Object[] params) {
        try {
            DataSource dataSource = getDbDataSource(dbType);
            // Pool-based counterpart of the Connection overload below; no connection is handed
            // back, so the caller has nothing on which to commit or roll back this statement.
            return JdbcHelper.doExecute(dataSource, sql, params);
        } catch (Exception e) {
            throw e;
        }

    }

    /**
     * 执行update操作,事务方式
     * @param connection
     * @param sql
     * @param params
     * @return
     */
    public static int executeUpdate(java.sql.Connection connection, String sql, Object[] params) {
        try {
            return JdbcHelper.doExecute(connection, sql, params);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 执行insert操作
     * @param sql
     * @param params
     * @return
     * @throws Exception
     */
    public static long executeInsertWithGenericKey(DBType dbType, String sql, Object[] params) {
        try {
            DataSource dataSource = getDbDataSource(dbType);
            // Returns the long that JdbcHelper.doInsertWithGenericKey produces; the TX overload
            // below does the same on the caller's connection.
            return JdbcHelper.doInsertWithGenericKey(dataSource, sql, params);
        } catch (Exception e) {
            throw e;
        }

    }

    /**
     * 执行insert操作
     * @param sql
     * @param params
     * @return
     * @throws Exception
     */
    public static long executeInsertWithGenericKeyTX(java.sql.Connection connection, String sql, Object[] params) {
        try {
            return JdbcHelper.doInsertWithGenericKeyTX(connection, sql, params);
        } catch (Exception e) {
            throw e;
        }

    }

    /**
     * 批量执行数据更新
     * @param sql
     * @param params
     * @return
     * @throws Exception
     */
    public static int[] batchExecute(DBType dbType, String sql, JSONArray params) {
        try {
            DataSource dataSource = getDbDataSource(dbType);
            // JSONUtil.toList turns each element of params into one Object[] of bind values, so
            // each element must itself be an array; e.g. [[1,"a"],[2,"b"]] gives two parameter
            // sets for the batch.
            List<Object[]> list = JSONUtil.toList(params, Object[].class);
            return JdbcHelper.doExecuteBatch(dataSource, sql, list);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 批量执行数据更新 事务
     * @param connection
     * @param sql
     * @param params
     * @return
     * @throws Exception
     */
    public static int[] batchExecute(java.sql.Connection connection, String sql, JSONArray params) {
        try {
            // Same JSON-to-list conversion as the pooled overload, then the batch runs on the
            // caller's connection.
            List<Object[]> list = JSONUtil.toList(params, Object[].class);
            return JdbcHelper.doExecuteBatch(connection, sql, list);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 批量执行数据更新
     * @param sql
     * @param params
     * @return
     * @throws Exception
     */
    public static int[] batchExecute(DBType dbType, String sql, List<Object[]> params) {
        try {
            DataSource dataSource = getDbDataSource(dbType);
            // Parameter sets arrive already as Object[], so no JSON conversion happens.
            return JdbcHelper.doExecuteBatch(dataSource, sql, params);
        } catch (Exception e) {
            throw e;
        }
    }
    /**
     * 批量执行数据更新 事务
     * @param connection
     * @param sql
     * @param params
     * @return
     * @throws Exception
     */
    public static int[] batchExecute(java.sql.Connection connection, String sql, List<Object[]> params){
        try {
            return JdbcHelper.doExecuteBatch(connection, sql, params);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 执行查询操作
     *
     * @param sql
     * @param clazz
     * @param <T>
     * @return
     * @throws Exception
     */
    public static <T> T doQueryObject(DBType dbType, String sql, Class<T> clazz) {
        // Passes null as params, for SQL without placeholders.
        return doQueryObject(dbType, sql, null, clazz);
    }

    /**
     * 执行查询操作
     *
     * @param sql
     * @param params
     * @param clazz
     * @param <T>
     * @return
     * @throws Exception
     */
    public static <T> T doQueryObject(DBType dbType, String sql, Object[] params, Class<T> clazz) {
        try {
            // The row from doQueryJSONObject, so no row or several rows give null here too.
            JSONObject jsonObject = doQueryJSONObject(dbType, sql, params);
            // toBean fills the properties of clazz from the matching keys of the single row.
            return jsonObject == null ? null : jsonObject.toBean(clazz);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 获取数据库连接
     *
     * @param dbType
     * @return
     * @throws Exception
     */
    public static java.sql.Connection getConnection(DBType dbType) {
        try {
            DataSource dataSource = getDbDataSource(dbType);
            // The connection comes from the pool for dbType and nothing here closes it; the caller
            // keeps it and passes it to startTx, the Connection overloads, and commit or rollBack.
            return JdbcHelper.getConnection(dataSource);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 事务开始
     *
     * @param connection
     * @throws Exception
     */
    public static void startTx(java.sql.Connection connection) {
        try {
            // startTx, commit and rollBack take no DBType and only delegate to JdbcHelper, so they
            // act on whichever pool the given connection came from.
            JdbcHelper.startTx(connection);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 事务提交
     *
     * @param connection
     * @throws Exception
     */
    public static void commit(java.sql.Connection connection) {
        try {
            JdbcHelper.commit(connection);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 事务回滚
     *
     * @param connection
     * @throws Exception
     */
    public static void rollBack(java.sql.Connection connection) {
        try {
            JdbcHelper.rollBack(connection);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * update事务方法
     *
     * @param conn
     * @param sql
     * @param params
     */
    public static int executeTxUpdate(java.sql.Connection conn, String sql, Object[] params) {
        try {
            // Goes through JdbcHelper.doTxExecute, whereas executeUpdate with a Connection uses
            // doExecute; both run on the caller's connection.
            return JdbcHelper.doTxExecute(conn, sql, params);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Addresses a single cell by table, row key, column family and column name, with data passed
     * as a String; the int returned is JdbcHelper's.
     */
    public static int executeUpdateHBase(DBType dbType, String tableName, String rowKey,String columnFamily,String columnName,String data) {
        try{
            return JdbcHelper.executeUpdateHBase(getHbaseConnection(dbType), tableName, rowKey, columnFamily, columnName, data);
        }catch (Exception e){
            throw e;
        }
    }

    /**
     * Differs from executeDeleteRowHBase below in also naming the column family and column.
     */
    public static int executeDeleteHBase(DBType dbType, String tableName, String rowKey,String columnFamily,String columnName) {
        try{
            return JdbcHelper.executeDeleteHBase(getHbaseConnection(dbType), tableName, rowKey, columnFamily, columnName);
        }catch (Exception e){
            throw e;
        }
    }

    public static int executeDeleteRowHBase(DBType dbType, String tableName, String rowKey) {
        try{
            return JdbcHelper.executeDeleteRowHBase(getHbaseConnection(dbType), tableName, rowKey);
        }catch (Exception e){
            throw e;
        }
    }

    public static JSONObject doQueryHBaseJSONObject(DBType dbType, String tableName, String rowKey) {
        try {
            JSONArray jsonArray = JdbcHelper.doQueryHBaseJSONObject(getHbaseConnection(dbType), tableName, rowKey);
            // Keeps only element 0 of the array JdbcHelper returns, cast to JSONObject; an empty
            // array makes get(0) throw instead of yielding null as the SQL single-row query does.
            return (JSONObject) jsonArray.get(0);
        } catch (Exception e) {
            throw e;
        }
    }

    public static JSONObject doSpecificQueryHBaseJSONObject(DBType dbType, String tableName, String rowKey,String columnFamily,String columnName) {
        try{
            JSONArray jsonArray = JdbcHelper.doSpecificQueryHBaseJSONObject(getHbaseConnection(dbType), tableName, rowKey,columnFamily,columnName);
            // Again only element 0 is kept, so any further results are dropped.
            return (JSONObject) jsonArray.get(0);
        }catch (Exception e){
            throw e;
        }
    }

    public static JSONObject doBlurryQueryHBaseJSONObject(DBType dbType, String tableName, String rowKey) {
        try{
            JSONArray jsonArray = JdbcHelper.doBlurryQueryHBaseJSONObject(getHbaseConnection(dbType), tableName, rowKey);
            // Only element 0 comes back, even if the row-key lookup returns several results.
            return (JSONObject) jsonArray.get(0);
        }catch (Exception e){
            throw e;
        }
    }

    public static JSONObject doQueryAllHBaseJSONObject(DBType dbType, String tableName) {
        try{
            JSONArray jsonArray = JdbcHelper.doQueryAllHBaseJSONObject(getHbaseConnection(dbType), tableName);
            // Even for a whole-table read, only element 0 of the returned array is returned.
            return (JSONObject) jsonArray.get(0);
        }catch (Exception e){
            throw e;
        }
    }
}
