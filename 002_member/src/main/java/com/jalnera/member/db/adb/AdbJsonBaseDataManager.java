/*
 * Stores and reads JSON rows for ADB. Each insert, update or delete runs first on the COMMON store
 * and then on the store given to the constructor, in two transactions that are committed only
 * after both statements succeed. Queries read only that constructor store. A metaKey object
 * carries the table under "phyTable" and equality conditions in its other entries; tableOf and
 * keysOf split it, and where turns the conditions into a parameterised clause. checkLogicKeys and
 * exists apply the optional CheckLevel checks before any write. Failures surface as the
 * DaoException subclass that matches the operation.
 */
package com.jalnera.member.db.adb;

import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.jalnera.member.db.core.CheckLevel;
import com.jalnera.member.db.core.DBManager;
import com.jalnera.member.db.core.DBType;
import com.jalnera.member.db.core.Memoizer;
import com.jalnera.member.db.core.MetaManager;
import com.jalnera.member.db.core.MetaModel;
import com.jalnera.member.exception.DaoException;
import com.jalnera.member.exception.DeleteException;
import com.jalnera.member.exception.InsertException;
import com.jalnera.member.exception.QueryException;
import com.jalnera.member.exception.UpdateException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * adb仓储实现: 增删改先写ods库(COMMON), 再同步adb(构造参数dbType); 查询只读adb
 */
public class AdbJsonBaseDataManager implements AdbJsonRepository {

    private static Logger logger = LoggerFactory.getLogger(AdbJsonBaseDataManager.class.getName());

    /**
     * metaKey中的物理表名项, 不是字段
     */
    private static final String PHY_TABLE = "phyTable";

    /**
     * The comparison operators allowed in delete conditions; conditionsOf rejects any other
     * operator key.
     */
    private static final List<String> OPERATORS = Arrays.asList("=", "!=", "<>", ">", ">=", "<", "<=");

    /**
     * Check levels that require every logic key of the table to be present and non-null among the
     * key conditions.
     */
    private static final Set<CheckLevel> LOGIC_KEY_CHECKS = EnumSet.of(CheckLevel.ADB_LOGIC_KEY,
            CheckLevel.ADB_LOGIC_KEY_AND_ADB_INSERT, CheckLevel.ADB_LOGIC_KEY_AND_ADB_UPDATE);

    /**
     * Check levels under which an insert fails if a row matching the keys already exists in the
     * constructor store.
     */
    private static final Set<CheckLevel> INSERT_CHECKS = EnumSet.of(CheckLevel.ADB_INSERT, CheckLevel.ADB_LOGIC_KEY_AND_ADB_INSERT);

    /**
     * Check levels under which an update fails if no row matches the keys in the constructor
     * store.
     */
    private static final Set<CheckLevel> UPDATE_CHECKS = EnumSet.of(CheckLevel.ADB_UPDATE, CheckLevel.ADB_LOGIC_KEY_AND_ADB_UPDATE);

    /**
     * 表元数据缓存
     */
    private static final Memoizer<String, MetaModel> META_CACHE = new Memoizer<>(new MetaManager());

    /**
     * The store that queries read and that every write is repeated on after the COMMON store.
     */
    private final DBType dbType;

    public AdbJsonBaseDataManager(DBType dbType) {
        this.dbType = dbType;
    }

    @Override
    public int executeTxUpdate(Connection conn, String sql, Object[] params) {
        return DBManager.executeTxUpdate(conn, sql, params);
    }

    @Override
    public int insert(JSONObject metaKey, JSONObject pojo) throws InsertException {
        // Overloads without phyTable pass null, so the table name comes from metaKey's phyTable
        // entry. DEFAULT is in none of the check sets, so it runs no checks.
        return insert(null, metaKey, pojo, CheckLevel.DEFAULT, null);
    }

    @Override
    public int insert(JSONObject metaKey, JSONObject pojo, CheckLevel checkMode) throws InsertException {
        return insert(null, metaKey, pojo, checkMode, null);
    }

    @Override
    public int insert(JSONObject metaKey, JSONObject pojo, CheckLevel checkMode, Boolean isBackUpdateAdb) throws InsertException {
        return insert(null, metaKey, pojo, checkMode, isBackUpdateAdb);
    }

    @Override
    public int insert(String phyTable, JSONObject metaKey, JSONObject pojo) throws InsertException {
        return insert(phyTable, metaKey, pojo, CheckLevel.DEFAULT, null);
    }

    @Override
    public int insert(String phyTable, JSONObject metaKey, JSONObject pojo, CheckLevel checkMode) throws InsertException {
        return insert(phyTable, metaKey, pojo, checkMode, null);
    }

    @Override
    public int insert(String phyTable, JSONObject metaKey, JSONObject pojo, CheckLevel checkMode, Boolean isBackUpdateAdb) throws InsertException {
        // An explicit phyTable takes precedence over the entry in metaKey.
        String table = tableOf(phyTable, metaKey);
        JSONObject keys = keysOf(metaKey);
        // Logic keys are checked against the key conditions only, not the pojo, so under the
        // logic-key levels a logic key supplied only in pojo still fails.
        checkLogicKeys(table, keys, checkMode, InsertException::new);
        // The duplicate check reads the constructor store, not COMMON.
        if (INSERT_CHECKS.contains(checkMode) && exists(table, keys)) {
            throw new InsertException("adb中已存在该记录: " + keys, null);
        }
        // 写入的行: metaKey中的字段加上pojo
        JSONObject row = keysOf(metaKey);
        // putAll lets a pojo value replace a key value for the same column.
        row.putAll(pojo);
        // Columns and parameters come from the same object, so their orders match. For example,
        // keys {member_no:m001} plus pojo {name:x} give INSERT INTO t (member_no, name) VALUES (?,
        // ?) with [m001, x].
        String sql = insertSql(table, row.keySet());
        Object[] params = row.values().toArray();
        // Write-back is on only for a literal TRUE; with null or FALSE, the same INSERT also runs
        // on the second store. The lambda wraps the count in a one-element array so single
        // statements share write with batches, and index 0 is the COMMON count.
        return write(table, keys, Boolean.TRUE.equals(isBackUpdateAdb), InsertException::new,
                conn -> new int[]{DBManager.executeTxUpdate(conn, sql, params)})[0];
    }

    @Override
    public Connection getConnection(DBType dbType) throws DaoException {
        return DBManager.getConnection(dbType);
    }

    @Override
    public void startTx(Connection conn) throws DaoException {
        DBManager.startTx(conn);
    }

    @Override
    public void commit(Connection conn) throws DaoException {
        DBManager.commit(conn);
    }

    @Override
    public void rollback(Connection conn) throws DaoException {
        DBManager.rollBack(conn);
    }

    @Override
    public int[] insertBatch(String phyTable, JSONArray pojos, CheckLevel checkMode) throws InsertException {
        // The first pojo fixes the column list. Every later pojo is read in that order, and a
        // column it lacks binds null.
        List<String> columns = new ArrayList<>(pojos.getJSONObject(0).keySet());
        List<Object[]> params = new ArrayList<>();
        for (JSONObject pojo : pojos.jsonIter()) {
            // Here the whole pojo is the key source, and phyTable is used directly because there
            // is no metaKey.
            checkLogicKeys(phyTable, pojo, checkMode, InsertException::new);
            if (INSERT_CHECKS.contains(checkMode)) {
                JSONObject keys = new JSONObject();
                // Only the logic-key columns form the existence query, so other fields do not
                // affect the duplicate check.
                logicKeys(phyTable, InsertException::new).forEach(key -> keys.set(key, pojo.get(key)));
                if (exists(phyTable, keys)) {
                    throw new InsertException("adb中已存在该记录: " + keys, null);
                }
            }
            params.add(columns.stream().map(pojo::get).toArray());
        }
        String sql = insertSql(phyTable, columns);
        // keys is null and write-back is off, so the same batch runs on both stores. The result is
        // the COMMON batch counts.
        return write(phyTable, null, false, InsertException::new, conn -> DBManager.batchExecute(conn, sql, params));
    }

    @Override
    public int update(JSONObject metaKey, JSONObject pojo, CheckLevel checkMode, Boolean isBackUpdateAdb) throws UpdateException {
        return update(null, metaKey, pojo, checkMode, isBackUpdateAdb);
    }

    @Override
    public int update(JSONObject metaKey, JSONObject pojo, CheckLevel checkMode) throws UpdateException {
        return update(null, metaKey, pojo, checkMode, null);
    }

    @Override
    public int update(JSONObject metaKey, JSONObject pojo) throws UpdateException {
        return update(null, metaKey, pojo, CheckLevel.DEFAULT, null);
    }

    @Override
    public int update(String phyTable, JSONObject metaKey, JSONObject pojo, CheckLevel checkMode) throws UpdateException {
        return update(phyTable, metaKey, pojo, checkMode, null);
    }

    @Override
    public int update(String phyTable, JSONObject metaKey, JSONObject pojo, CheckLevel checkMode, Boolean isBackUpdateAdb) throws UpdateException {
        String table = tableOf(phyTable, metaKey);
        JSONObject keys = keysOf(metaKey);
        checkLogicKeys(table, keys, checkMode, UpdateException::new);
        // An update requires an existing row only under the update check levels.
        if (UPDATE_CHECKS.contains(checkMode) && !exists(table, keys)) {
            throw new UpdateException("adb中不存在该记录: " + keys, null);
        }
        // SET parameters come first and where appends the key values after them, which matches the
        // placeholder order. For example, pojo {name:x} with keys {member_no:m001} gives UPDATE t
        // SET name = ? WHERE 1 = 1 AND member_no = ? with [x, m001].
        List<Object> params = new ArrayList<>(pojo.values());
        String sql = "UPDATE " + table + " SET "
                + pojo.keySet().stream().map(column -> column + " = ?").collect(Collectors.joining(", "))
                + where(keys, params);
        return write(table, keys, Boolean.TRUE.equals(isBackUpdateAdb), UpdateException::new,
                conn -> new int[]{DBManager.executeTxUpdate(conn, sql, params.toArray())})[0];
    }

    @Override
    public int update(String phyTable, JSONObject metaKey, JSONObject pojo) throws UpdateException {
        return update(phyTable, metaKey, pojo, CheckLevel.DEFAULT, null);
    }

    @Override
    public int delete(JSONObject metaKey) throws DeleteException {
        // Delete overloads without the flags pass false for isBackDeleteAdb and null for
        // conditions and isBackUpdateAdb.
        return delete(null, metaKey, CheckLevel.DEFAULT, false, null, null);
    }

    @Override
    public int delete(JSONObject metaKey, CheckLevel checkMode) throws DeleteException {
        return delete(null, metaKey, checkMode, false, null, null);
    }

    @Override
    public int delete(JSONObject metaKey, CheckLevel checkMode, boolean isBackDeleteAdb, JSONObject bc) throws DeleteException {
        return delete(null, metaKey, checkMode, isBackDeleteAdb, bc, null);
    }

    @Override
    public int delete(JSONObject metaKey, CheckLevel checkMode, boolean isBackDeleteAdb, JSONObject bc, Boolean isBackUpdateAdb) throws DeleteException {
        return delete(null, metaKey, checkMode, isBackDeleteAdb, bc, isBackUpdateAdb);
    }

    @Override
    public int delete(String phyTable, JSONObject metaKey, CheckLevel checkMode, boolean isBackDeleteAdb, JSONObject conditions) throws DeleteException {
        return delete(phyTable, metaKey, checkMode, isBackDeleteAdb, conditions, null);
    }

    @Override
    public int delete(String phyTable, JSONObject metaKey, CheckLevel checkMode, boolean isBackDeleteAdb, JSONObject conditions, Boolean isBackUpdateAdb) throws DeleteException {
        String table = tableOf(phyTable, metaKey);
        JSONObject keys = keysOf(metaKey);
        checkLogicKeys(table, keys, checkMode, DeleteException::new);
        List<Object> params = new ArrayList<>();
        // The key conditions come first and the extra conditions are ANDed after them, with
        // parameters in the same order. Null conditions add nothing.
        String sql = "DELETE FROM " + table + where(keys, params) + conditionsOf(conditions, params);
        // Either flag selects write-back. After the COMMON delete, write-back removes the keyed
        // rows from the second store and copies back only the keyed rows still in COMMON, such as
        // those the conditions kept.
        return write(table, keys, isBackDeleteAdb || Boolean.TRUE.equals(isBackUpdateAdb), DeleteException::new,
                conn -> new int[]{DBManager.executeTxUpdate(conn, sql, params.toArray())})[0];
    }

    @Override
    public int delete(String phyTable, JSONObject metaKey, JSONObject conditions) throws DeleteException {
        return delete(phyTable, metaKey, CheckLevel.DEFAULT, false, conditions, null);
    }

    @Override
    public int delete(String phyTable, JSONObject metaKey, CheckLevel checkMode, JSONObject conditions) throws DeleteException {
        return delete(phyTable, metaKey, checkMode, false, conditions, null);
    }

    @Override
    public JSONObject query(JSONObject metaKey) throws QueryException {
        // query overloads select all columns as one JSONObject, and the queryJsonArray overloads
        // return every matching row.
        return queryJsonObject(null, null, metaKey, CheckLevel.DEFAULT);
    }

    @Override
    public JSONObject query(JSONObject metaKey, CheckLevel checkMode) throws QueryException {
        return queryJsonObject(null, null, metaKey, checkMode);
    }

    @Override
    public JSONObject query(String phyTable, JSONObject metaKey) throws QueryException {
        return queryJsonObject(phyTable, null, metaKey, CheckLevel.DEFAULT);
    }

    @Override
    public JSONObject query(String phyTable, JSONObject metaKey, CheckLevel checkMode) throws QueryException {
        return queryJsonObject(phyTable, null, metaKey, checkMode);
    }

    @Override
    public JSONArray queryJsonArray(JSONObject metaKey) throws QueryException {
        return queryJsonArray(null, null, metaKey, CheckLevel.DEFAULT);
    }

    @Override
    public JSONArray queryJsonArray(JSONObject metaKey, CheckLevel checkMode) throws QueryException {
        return queryJsonArray(null, null, metaKey, checkMode);
    }

    @Override
    public JSONArray queryJsonArray(String phyTable, JSONObject metaKey) throws QueryException {
        return queryJsonArray(phyTable, null, metaKey, CheckLevel.DEFAULT);
    }

    @Override
    public JSONArray queryJsonArray(String phyTable, JSONObject metaKey, CheckLevel checkMode) throws QueryException {
        return queryJsonArray(phyTable, null, metaKey, checkMode);
    }

    @Override
    public int executeSql(String sql) throws DaoException {
        return executeSql(sql, null);
    }

    @Override
    public int executeSql(String sql, Object[] params) throws DaoException {
        // executeSql runs on COMMON only, while executeQuery reads the constructor store.
        return DBManager.executeUpdate(DBType.COMMON, sql, params);
    }

    @Override
    public JSONArray executeQuery(String sql) throws QueryException {
        return executeQuery(sql, null);
    }

    @Override
    public JSONArray executeQuery(String sql, Object[] params) throws QueryException {
        try {
            return DBManager.doQueryJSONObjectArray(dbType, sql, params);
        } catch (DaoException e) {
            // The store error is rewrapped as a QueryException that keeps the message and has the
            // original as its cause.
            throw new QueryException(e.getMessage(), e);
        }
    }

    @Override
    public JSONArray queryJsonArray(String phyTable, String columns, JSONObject metaKey, CheckLevel checkMode) throws QueryException {
        return select(phyTable, columns, metaKey, checkMode, DBManager::doQueryJSONObjectArray);
    }

    @Override
    public JSONObject queryJsonObject(String phyTable, String columns, JSONObject metaKey, CheckLevel checkMode) throws QueryException {
        return select(phyTable, columns, metaKey, checkMode, DBManager::doQueryJSONObject);
    }

    @Override
    public JSONObject queryPageForJson(String sql, Object[] params, String sortColumn, boolean isAsc, int pageNum, int pageSize) throws DaoException {
        // The total counts the rows of the wrapped query, before any ordering or paging.
        JSONObject count = DBManager.doQueryJSONObject(dbType, "SELECT COUNT(*) AS total FROM (" + sql + ") t", params);
        // sortColumn is appended as text, not bound as a parameter. A blank value adds no ORDER
        // BY, so the store decides the order.
        String order = StrUtil.isBlank(sortColumn) ? "" : " ORDER BY " + sortColumn + (isAsc ? " ASC" : " DESC");
        // pageNum counts from 1, and offset = (pageNum - 1) * pageSize; for example, page 3 of
        // size 20 binds offset 40 and row count 20. The page values are appended after the
        // caller's parameters to match the trailing LIMIT placeholders.
        JSONArray list = DBManager.doQueryJSONObjectArray(dbType, sql + order + " LIMIT ?, ?",
                ArrayUtil.addAll(params, new Object[]{(pageNum - 1) * pageSize, pageSize}));
        return new JSONObject().set("total", count.getLong("total")).set("pageNum", pageNum)
                .set("pageSize", pageSize).set("list", list);
    }

    /**
     * The shape shared by DBManager.doQueryJSONObject and doQueryJSONObjectArray, so select can
     * return either one row or an array.
     */
    private interface Query<T> {
        T apply(DBType dbType, String sql, Object[] params);
    }

    /**
     * Builds SELECT columns FROM table plus the key conditions, using * when columns is blank. For
     * example, metaKey {phyTable:t, id:7} gives SELECT * FROM t WHERE 1 = 1 AND id = ? with [7].
     * An empty key set matches every row.
     */
    private <T> T select(String phyTable, String columns, JSONObject metaKey, CheckLevel checkMode, Query<T> query) {
        String table = tableOf(phyTable, metaKey);
        JSONObject keys = keysOf(metaKey);
        checkLogicKeys(table, keys, checkMode, QueryException::new);
        List<Object> params = new ArrayList<>();
        String sql = "SELECT " + (StrUtil.isBlank(columns) ? "*" : columns) + " FROM " + table + where(keys, params);
        try {
            return query.apply(dbType, sql, params.toArray());
        } catch (DaoException e) {
            throw new QueryException(e.getMessage(), e);
        }
    }

    /**
     * 先在ods、再在adb上各自开启事务执行; 两边都成功才一起提交, 否则都回滚并抛出对应异常.
     * backUpdate时adb不执行同一语句, 而是按keys从ods回写adb
     */
    private int[] write(String table, JSONObject keys, boolean backUpdate,
                        BiFunction<String, Throwable, ? extends DaoException> error, Function<Connection, int[]> statement) {
        Connection ods = null;
        Connection adb = null;
        try {
            // COMMON is opened and written first, so its result is the one returned.
            ods = DBManager.getConnection(DBType.COMMON);
            adb = DBManager.getConnection(dbType);
            DBManager.startTx(ods);
            DBManager.startTx(adb);
            // statement receives the COMMON connection first, and its counts become the result.
            int[] result = statement.apply(ods);
            // Write-back reads rows by keys, so it needs key conditions; insertBatch passes null
            // keys only with write-back off.
            if (backUpdate) {
                backUpdateAdb(ods, adb, table, keys);
            } else {
                statement.apply(adb);
            }
            // Commits happen only after both statements succeed, COMMON first.
            DBManager.commit(ods);
            DBManager.commit(adb);
            return result;
        } catch (RuntimeException e) {
            // Store errors reach here as unchecked DaoExceptions. Both sides roll back, and the
            // error is rewrapped as the operation's own subclass with the original as its cause.
            if (ods != null) {
                DBManager.rollBack(ods);
            }
            if (adb != null) {
                DBManager.rollBack(adb);
            }
            throw error.apply(e.getMessage(), e);
        } finally {
            // Both connections are closed on every path, whether the write succeeded or failed.
            close(ods);
            close(adb);
        }
    }

    /**
     * adb中删除keys选中的行, 再插入ods(写入后)中keys选中的行
     */
    private void backUpdateAdb(Connection ods, Connection adb, String table, JSONObject keys) {
        // The same WHERE text and parameters drive both the delete on the second store and the
        // read from COMMON.
        List<Object> params = new ArrayList<>();
        String where = where(keys, params);
        DBManager.executeTxUpdate(adb, "DELETE FROM " + table + where, params.toArray());
        // This read goes through the open COMMON transaction, so it sees the write just made.
        JSONArray rows = DBManager.doQueryJSONObjectArray(ods, "SELECT * FROM " + table + where, params.toArray());
        // If no keyed rows remain in COMMON, the second store simply ends without them.
        if (!rows.isEmpty()) {
            List<Object[]> values = new ArrayList<>();
            rows.jsonIter().forEach(row -> values.add(row.values().toArray()));
            // The column list comes from the first row; every row comes from the same SELECT *, so
            // all rows share those columns.
            DBManager.batchExecute(adb, insertSql(table, rows.getJSONObject(0).keySet()), values);
        }
    }

    /**
     * Tests existence in the constructor store with SELECT 1 and the key conditions, judged by
     * doQueryJSONArray returning a non-null value.
     */
    private boolean exists(String table, JSONObject keys) {
        List<Object> params = new ArrayList<>();
        return DBManager.doQueryJSONArray(dbType, "SELECT 1 FROM " + table + where(keys, params), params.toArray()) != null;
    }

    /**
     * Any failure while loading metadata, including one from the cache, becomes the caller's
     * exception type with the original kept as the cause.
     */
    private static List<String> logicKeys(String table, BiFunction<String, Throwable, ? extends DaoException> error) {
        try {
            return META_CACHE.getMetaData(table).getLogicKeys();
        } catch (Exception e) {
            throw error.apply("读取表元数据失败: " + table, e);
        }
    }

    /**
     * Outside the logic-key levels this does nothing and never loads metadata. Otherwise the first
     * key that is absent or JSON null fails, and the message names that key.
     */
    private static void checkLogicKeys(String table, JSONObject values, CheckLevel checkMode,
                                       BiFunction<String, Throwable, ? extends DaoException> error) {
        if (LOGIC_KEY_CHECKS.contains(checkMode)) {
            for (String key : logicKeys(table, error)) {
                if (JSONUtil.isNull(values.get(key))) {
                    throw error.apply("缺少逻辑主键: " + key, null);
                }
            }
        }
    }

    /**
     * metaKey may be null only when phyTable is given.
     */
    private static String tableOf(String phyTable, JSONObject metaKey) {
        return phyTable != null ? phyTable : metaKey.getStr(PHY_TABLE);
    }

    /**
     * metaKey中除物理表名外的字段条件
     */
    private static JSONObject keysOf(JSONObject metaKey) {
        // Returns a new object, so callers can add to it (insert adds the pojo) without changing
        // metaKey.
        JSONObject keys = new JSONObject();
        metaKey.forEach((column, value) -> {
            if (!PHY_TABLE.equals(column)) {
                keys.set(column, value);
            }
        });
        return keys;
    }

    /**
     * The clause always starts with WHERE 1 = 1 so each key can be joined with AND; with no keys
     * it is that clause alone, which matches every row. Column names are concatenated into the
     * text, while values are bound and appended to params in clause order.
     */
    private static String where(JSONObject keys, List<Object> params) {
        StringBuilder sql = new StringBuilder(" WHERE 1 = 1");
        keys.forEach((column, value) -> {
            sql.append(" AND ").append(column).append(" = ?");
            params.add(value);
        });
        return sql.toString();
    }

    /**
     * conditions: {"and"|"or": [{"op": [column, value]}, ...]}
     */
    private static String conditionsOf(JSONObject conditions, List<Object> params) {
        if (conditions == null) {
            return "";
        }
        // Exactly one top-level entry is required; with more or fewer, join stays empty and is
        // rejected below.
        String join = conditions.size() == 1 ? conditions.keySet().iterator().next() : "";
        if (!("and".equals(join) || "or".equals(join)) || !(conditions.get(join) instanceof JSONArray)) {
            throw new DeleteException("不支持的conditions: " + conditions, null);
        }
        List<String> parts = new ArrayList<>();
        for (Object item : conditions.getJSONArray(join)) {
            // Items that are not objects, or that do not have exactly one key, fall through to
            // empty values so the single check below rejects them.
            JSONObject condition = item instanceof JSONObject ? (JSONObject) item : new JSONObject();
            String op = condition.size() == 1 ? condition.keySet().iterator().next() : "";
            JSONArray pair = condition.get(op) instanceof JSONArray ? condition.getJSONArray(op) : new JSONArray();
            if (!OPERATORS.contains(op) || pair.size() != 2) {
                throw new DeleteException("不支持的条件: " + item, null);
            }
            // The column text is inserted as given and the value is bound. For example,
            // {"or":[{">":["age",18]},{"=":["name","x"]}]} becomes AND (age > ? OR name = ?) with
            // params 18 and x.
            parts.add(pair.getStr(0) + " " + op + " ?");
            params.add(pair.get(1));
        }
        return " AND (" + String.join(" " + join.toUpperCase() + " ", parts) + ")";
    }

    /**
     * Emits one placeholder per column, in the collection's iteration order; for example, columns
     * (a, b) give INSERT INTO t (a, b) VALUES (?, ?).
     */
    private static String insertSql(String table, Collection<String> columns) {
        return "INSERT INTO " + table + " (" + String.join(", ", columns) + ") VALUES ("
                + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")";
    }

    /**
     * Close failures are logged rather than thrown, so they cannot replace the exception raised by
     * write.
     */
    private static void close(Connection connection) {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            logger.warn("关闭连接失败", e);
        }
    }
}
