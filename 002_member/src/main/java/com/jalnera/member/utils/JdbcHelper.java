/*
 * Provides two sets of helpers that share the same error mapping. The JDBC helpers bind parameters
 * through prepare and bind and turn result sets into arrays of JSON rows. The HBase helpers open a
 * table for each call through withTable and turn Results into one JSON object keyed by row key.
 * Every DataSource overload delegates to its java.sql.Connection counterpart through
 * withConnection, so each operation is written only once.
 */
package com.jalnera.member.utils;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONConfig;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.jalnera.member.exception.DaoException;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import javax.sql.DataSource;

import org.apache.hadoop.hbase.Cell;
import org.apache.hadoop.hbase.CellUtil;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.Delete;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.client.Table;
import org.apache.hadoop.hbase.util.Bytes;

/**
 * JDBC与HBase底层操作. SQLException/IOException 统一转为 DaoException.
 * 传入 DataSource 的方法自行取得并关闭连接; 传入 java.sql.Connection 的方法不关闭连接, 事务由调用方负责.
 * The imported Connection is the HBase client type, as in DBManager.
 */
public class JdbcHelper {

    /**
     * Wraps the pool's SQLException as a DaoException with the same message.
     */
    public static java.sql.Connection getConnection(DataSource dataSource) {
        try {
            return dataSource.getConnection();
        } catch (SQLException e) {
            throw new DaoException(e.getMessage(), e);
        }
    }

    /**
     * 查询, 每行一个 JSONObject(列标签 -> 值, 按 select 列顺序; 空值保留为 JSONNull)
     */
    public static JSONArray doExecuteQuery(DataSource dataSource, String sql, Object[] params) {
        return withConnection(dataSource, connection -> doExecuteQuery(connection, sql, params));
    }

    /**
     * The statement and result set close with the try block, while the connection stays open for
     * the caller.
     */
    public static JSONArray doExecuteQuery(java.sql.Connection connection, String sql, Object[] params) {
        try (PreparedStatement ps = prepare(connection, sql, params, Statement.NO_GENERATED_KEYS);
             ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData metaData = rs.getMetaData();
            JSONArray rows = new JSONArray();
            // Keeping null values means every selected column appears in each row, even when its
            // value is SQL NULL.
            JSONConfig keepNulls = JSONConfig.create().setIgnoreNullValue(false);
            while (rs.next()) {
                JSONObject row = new JSONObject(keepNulls);
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    // Uses column labels rather than names, so an alias such as AS total becomes
                    // the key.
                    row.set(metaData.getColumnLabel(i), rs.getObject(i));
                }
                // No matching rows gives an empty array, not null.
                rows.add(row);
            }
            return rows;
        } catch (SQLException e) {
            throw new DaoException(e.getMessage(), e);
        }
    }

    public static int doExecute(DataSource dataSource, String sql, Object[] params) {
        return withConnection(dataSource, connection -> doExecute(connection, sql, params));
    }

    public static int doExecute(java.sql.Connection connection, String sql, Object[] params) {
        try (PreparedStatement ps = prepare(connection, sql, params, Statement.NO_GENERATED_KEYS)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new DaoException(e.getMessage(), e);
        }
    }

    /**
     * Behaves exactly like doExecute; it runs inside a transaction only because the caller has
     * already started one on this connection.
     */
    public static int doTxExecute(java.sql.Connection connection, String sql, Object[] params) {
        return doExecute(connection, sql, params);
    }

    public static long doInsertWithGenericKey(DataSource dataSource, String sql, Object[] params) {
        return withConnection(dataSource, connection -> doInsertWithGenericKeyTX(connection, sql, params));
    }

    /**
     * Reads only the first generated key, as a long, so the statement must produce one.
     */
    public static long doInsertWithGenericKeyTX(java.sql.Connection connection, String sql, Object[] params) {
        try (PreparedStatement ps = prepare(connection, sql, params, Statement.RETURN_GENERATED_KEYS)) {
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                rs.next();
                return rs.getLong(1);
            }
        } catch (SQLException e) {
            throw new DaoException(e.getMessage(), e);
        }
    }

    public static int[] doExecuteBatch(DataSource dataSource, String sql, List<Object[]> params) {
        return withConnection(dataSource, connection -> doExecuteBatch(connection, sql, params));
    }

    /**
     * Each parameter array is bound in turn and added as one batch entry; the result holds the
     * driver's count for each entry.
     */
    public static int[] doExecuteBatch(java.sql.Connection connection, String sql, List<Object[]> params) {
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            for (Object[] param : params) {
                bind(ps, param);
                ps.addBatch();
            }
            return ps.executeBatch();
        } catch (SQLException e) {
            throw new DaoException(e.getMessage(), e);
        }
    }

    /**
     * Starting a transaction only turns off auto-commit, so commit or rollBack must follow on the
     * same connection.
     */
    public static void startTx(java.sql.Connection connection) {
        try {
            connection.setAutoCommit(false);
        } catch (SQLException e) {
            throw new DaoException(e.getMessage(), e);
        }
    }

    public static void commit(java.sql.Connection connection) {
        try {
            connection.commit();
        } catch (SQLException e) {
            throw new DaoException(e.getMessage(), e);
        }
    }

    public static void rollBack(java.sql.Connection connection) {
        try {
            connection.rollback();
        } catch (SQLException e) {
            throw new DaoException(e.getMessage(), e);
        }
    }

    /**
     * Runs work on a connection of the pool and closes it.
     */
    private static <T> T withConnection(DataSource dataSource, Function<java.sql.Connection, T> work) {
        // Closing the pooled connection returns it to the pool after the work finishes or throws.
        // The catch covers close only, because getConnection already raises DaoException.
        try (java.sql.Connection connection = getConnection(dataSource)) {
            return work.apply(connection);
        } catch (SQLException e) {
            throw new DaoException(e.getMessage(), e);
        }
    }

    private static PreparedStatement prepare(java.sql.Connection connection, String sql, Object[] params, int generatedKeys) throws SQLException {
        PreparedStatement ps = connection.prepareStatement(sql, generatedKeys);
        bind(ps, params);
        return ps;
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        // A null params array binds nothing, and JSON null values become SQL NULL. The index is
        // shifted by one because JDBC parameters start at 1.
        for (int i = 0; params != null && i < params.length; i++) {
            ps.setObject(i + 1, JSONUtil.isNull(params[i]) ? null : params[i]);
        }
    }

    /**
     * Writes one cell and returns 1 whenever no exception occurs; the value is not a count
     * reported by HBase.
     */
    public static int executeUpdateHBase(Connection conn, String tableName, String rowKey, String columnFamily, String columnName, String data) {
        Put put = new Put(Bytes.toBytes(rowKey)).addColumn(Bytes.toBytes(columnFamily), Bytes.toBytes(columnName), Bytes.toBytes(data));
        return withTable(conn, tableName, table -> {
            table.put(put);
            return 1;
        });
    }

    public static int executeDeleteHBase(Connection conn, String tableName, String rowKey, String columnFamily, String columnName) {
        // addColumns removes every version of this one cell and leaves the rest of the row.
        Delete delete = new Delete(Bytes.toBytes(rowKey)).addColumns(Bytes.toBytes(columnFamily), Bytes.toBytes(columnName));
        return withTable(conn, tableName, table -> {
            table.delete(delete);
            return 1;
        });
    }

    public static int executeDeleteRowHBase(Connection conn, String tableName, String rowKey) {
        return withTable(conn, tableName, table -> {
            // A Delete with no columns removes the whole row.
            table.delete(new Delete(Bytes.toBytes(rowKey)));
            return 1;
        });
    }

    /**
     * A missing row gives an empty Result, which toJSONArray skips, so the answer is an array
     * holding one empty object.
     */
    public static JSONArray doQueryHBaseJSONObject(Connection conn, String tableName, String rowKey) {
        return withTable(conn, tableName, table -> toJSONArray(Collections.singletonList(table.get(new Get(Bytes.toBytes(rowKey))))));
    }

    public static JSONArray doSpecificQueryHBaseJSONObject(Connection conn, String tableName, String rowKey, String columnFamily, String columnName) {
        Get get = new Get(Bytes.toBytes(rowKey)).addColumn(Bytes.toBytes(columnFamily), Bytes.toBytes(columnName));
        return withTable(conn, tableName, table -> toJSONArray(Collections.singletonList(table.get(get))));
    }

    /**
     * A prefix scan returns every row whose key starts with rowKey.
     */
    public static JSONArray doBlurryQueryHBaseJSONObject(Connection conn, String tableName, String rowKey) {
        return scan(conn, tableName, new Scan().setStartStopRowForPrefixScan(Bytes.toBytes(rowKey)));
    }

    /**
     * Scans the whole table into one JSON object held in memory.
     */
    public static JSONArray doQueryAllHBaseJSONObject(Connection conn, String tableName) {
        return scan(conn, tableName, new Scan());
    }

    private static JSONArray scan(Connection conn, String tableName, Scan scan) {
        return withTable(conn, tableName, table -> {
            // The scanner closes before the table does.
            try (ResultScanner scanner = table.getScanner(scan)) {
                return toJSONArray(scanner);
            }
        });
    }

    /**
     * 一个元素的 JSONArray: 行键 -> {"列族:列名": 值}
     */
    private static JSONArray toJSONArray(Iterable<Result> results) {
        // For example, row m001 with cell info:name = x gives [{"m001":{"info:name":"x"}}]. Keys
        // and values are decoded from bytes as UTF-8 strings.
        JSONObject rows = new JSONObject();
        for (Result result : results) {
            if (result.isEmpty()) {
                continue;
            }
            JSONObject cells = new JSONObject();
            for (Cell cell : result.rawCells()) {
                cells.set(Bytes.toString(CellUtil.cloneFamily(cell)) + ":" + Bytes.toString(CellUtil.cloneQualifier(cell)),
                        Bytes.toString(CellUtil.cloneValue(cell)));
            }
            rows.set(Bytes.toString(result.getRow()), cells);
        }
        return new JSONArray().set(rows);
    }

    private interface TableWork<T> {
        T apply(Table table) throws IOException;
    }

    /**
     * Each call opens and closes its own Table, while the shared Connection stays open.
     */
    private static <T> T withTable(Connection conn, String tableName, TableWork<T> work) {
        try (Table table = conn.getTable(TableName.valueOf(tableName))) {
            return work.apply(table);
        } catch (IOException e) {
            throw new DaoException(e.getMessage(), e);
        }
    }
}
