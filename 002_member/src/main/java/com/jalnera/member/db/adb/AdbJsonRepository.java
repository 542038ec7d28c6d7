package com.jalnera.member.db.adb;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;

import com.jalnera.member.db.core.CheckLevel;
import com.jalnera.member.db.core.DBType;
import com.jalnera.member.exception.DaoException;
import com.jalnera.member.exception.DeleteException;
import com.jalnera.member.exception.InsertException;
import com.jalnera.member.exception.QueryException;
import com.jalnera.member.exception.UpdateException;

import java.sql.Connection;

/**
 * Each insert, update and delete pairs an ods write with an adb sync, while executeSql and
 * executeQuery bypass that pairing. Shorter overloads leave out phyTable, checkMode or the
 * back-update flag, and the implementing class decides what takes their place. No close method is
 * declared here, so a Connection obtained from getConnection stays open until the caller closes
 * it. startTx, commit and rollback act only on the connection passed in, so every executeTxUpdate
 * meant for one transaction must share that connection. Parameters named isBackUpdateAdb are boxed
 * Boolean and may arrive as null. isBackDeleteAdb is a primitive boolean and always has a value.
 */
public interface AdbJsonRepository {

    /**
     * 在指定连接上执行事务性更新
     *
     * @param conn
     * @param sql
     * @param params
     * @return
     */
    int executeTxUpdate(Connection conn, String sql, Object[] params);

    /**
     * 执行插入操作，修改ods库，并同步到adb
     *
     * @param metaKey   mysql中配置的表逻辑主键
     * @param pojo
     * @return
     * @throws InsertException
     */
    int insert(JSONObject metaKey, JSONObject pojo) throws InsertException;

    /**
     * 执行插入操作，修改ods库，并同步到adb
     *
     * @param metaKey   mysql中配置的表逻辑主键
     * @param pojo
     * @param checkMode
     * @return
     * @throws InsertException
     */
    int insert(JSONObject metaKey, JSONObject pojo, CheckLevel checkMode) throws InsertException;

    /**
     * 执行插入操作，修改ods库，并同步到adb
     *
     * @param metaKey          mysql中配置的表逻辑主键
     * @param pojo
     * @param checkMode
     * @param isBackUpdateAdb 是否备份更新总account adb库
     * @return
     * @throws InsertException
     */
    int insert(JSONObject metaKey, JSONObject pojo, CheckLevel checkMode, Boolean isBackUpdateAdb) throws InsertException;

    /**
     * 执行插入操作，修改ods库，并同步到adb
     *
     * @param phyTable  物理表名
     * @param metaKey   mysql中配置的表主键
     * @param pojo
     * @return
     * @throws InsertException
     */
    int insert(String phyTable, JSONObject metaKey, JSONObject pojo) throws InsertException;

    /**
     * 执行插入操作，修改ods库，并同步到adb
     *
     * @param phyTable  物理表名
     * @param metaKey   mysql中配置的表主键
     * @param pojo
     * @param checkMode
     * @return
     * @throws InsertException
     */
    int insert(String phyTable, JSONObject metaKey, JSONObject pojo, CheckLevel checkMode) throws InsertException;

    /**
     * 执行插入操作，修改ods库，并同步到adb
     *
     * @param phyTable         ods物理表名
     * @param metaKey          mysql中配置的表逻辑主键
     * @param pojo
     * @param checkMode
     * @param isBackUpdateAdb 是否备份更新总account adb库
     * @return
     * @throws InsertException
     */
    int insert(String phyTable, JSONObject metaKey, JSONObject pojo, CheckLevel checkMode, Boolean isBackUpdateAdb) throws InsertException;


    /**
     * 获取adb数据库连接
     *
     * @param dbType
     * @return
     * @throws DaoException
     */
    Connection getConnection(DBType dbType) throws DaoException;

    /**
     * 开启连接事务
     *
     * @param conn
     * @throws DaoException
     */
    void startTx(Connection conn) throws DaoException;

    /**
     * 提交当前连接所有事务
     *
     * @param conn
     * @throws DaoException
     */
    void commit(Connection conn) throws DaoException;

    /**
     * 事务回滚
     *
     * @param conn
     * @throws DaoException
     */
    void rollback(Connection conn) throws DaoException;

    /**
     * 事务性批量插入
     *
     * @param phyTable  物理表名
     * @param pojos
     * @param checkMode
     * @return
     * @throws InsertException
     */
    int[] insertBatch(String phyTable, JSONArray pojos, CheckLevel checkMode) throws InsertException;


    /**
     * 执行事务性更新操作，修改ods库，并同步到adb
     *
     * @param metaKey          mysql中配置的表逻辑主键
     * @param pojo
     * @param checkMode
     * @param isBackUpdateAdb 更新失败备份更新总account_adb
     * @return
     * @throws UpdateException
     */
    int update(JSONObject metaKey, JSONObject pojo, CheckLevel checkMode, Boolean isBackUpdateAdb) throws UpdateException;

    /**
     * 执行事务性更新操作，修改ods库，并同步到adb
     *
     * @param metaKey  mysql中配置的表逻辑主键
     * @param pojo
     * @param checkMode
     * @return
     * @throws UpdateException
     */
    int update(JSONObject metaKey, JSONObject pojo, CheckLevel checkMode) throws UpdateException;


    /**
     * 执行事务性更新操作，修改ods库，并同步到adb
     *
     * @param pojo
     * @return
     * @throws UpdateException
     */
    int update(JSONObject metaKey, JSONObject pojo) throws UpdateException;

    /**
     * 执行事务性更新操作，修改ods库，并同步到adb
     *
     * @param phyTable  物理表名
     * @param metaKey   mysql中配置的表逻辑主键
     * @param pojo
     * @param checkMode
     * @return
     * @throws UpdateException
     */
    int update(String phyTable, JSONObject metaKey, JSONObject pojo, CheckLevel checkMode) throws UpdateException;

    /**
     * 执行事务性更新操作，修改ods库，并同步到adb
     *
     * @param phyTable         ods物理表名
     * @param metaKey          mysql中配置的表逻辑主键
     * @param pojo
     * @param checkMode
     * @param isBackUpdateAdb 更新失败备份更新总account_adb
     * @return
     * @throws UpdateException
     */
    int update(String phyTable, JSONObject metaKey, JSONObject pojo, CheckLevel checkMode, Boolean isBackUpdateAdb) throws UpdateException;

    /**
     * 执行事务性更新操作，修改ods库，并同步到adb
     *
     * @param phyTable ods物理表名
     * @param metaKey  mysql中配置的表逻辑主键
     * @param pojo
     * @return
     * @throws UpdateException
     */
    int update(String phyTable, JSONObject metaKey, JSONObject pojo) throws UpdateException;


    /**
     * 执行事务性删除操作，修改ods库，并同步到adb
     *
     * @param metaKey 表逻辑主键
     * @return
     * @throws DeleteException
     */
    int delete(JSONObject metaKey) throws DeleteException;

    /**
     * 执行事务性删除操作，修改ods库，并同步到adb
     *
     * @param metaKey
     * @param checkMode
     * @return
     * @throws DeleteException
     */
    int delete(JSONObject metaKey, CheckLevel checkMode) throws DeleteException;

    /**
     * 执行事务性删除操作，修改ods库，并同步到adb
     *
     * @param metaKey
     * @param checkMode
     * @param isBackDeleteAdb 删除失败备份更新总account adb库
     * @return
     * @throws DeleteException
     */
    int delete(JSONObject metaKey, CheckLevel checkMode, boolean isBackDeleteAdb, JSONObject bc) throws DeleteException;

    /**
     * This overload takes two independent flags. isBackDeleteAdb is a primitive boolean and cannot
     * be null. isBackUpdateAdb is a boxed Boolean, so a caller may pass null and the
     * implementation decides what null means. checkMode holds one CheckLevel for the whole call.
     */
    int delete(JSONObject metaKey, CheckLevel checkMode, boolean isBackDeleteAdb, JSONObject bc, Boolean isBackUpdateAdb) throws DeleteException;

    /**
     * 执行事务性删除操作，修改ods库，并同步到adb
     *
     * @param metaKey    表逻辑主键bc中包含物理表名
     * @param conditions 使用CC进行wheres,最下级可用and 或 or 中间不能再使用bool做嵌套
     * @param isBackDeleteAdb       删除失败备份更新总account adb库
     *                                                  * "conditions": {
     *                                                  *         "and": [
     *                                                  *             {
     *                                                  *                 ">": [
     *                                                  *                     "count",
     *                                                  *                     "1"
     *                                                  *                 ]
     *                                                  *             },
     *                                                  *             {
     *                                                  *                 ">": [
     *                                                  *                     "count2",
     *                                                  *                     "2"
     *                                                  *                 ]
     *                                                  *             }
     *                                                  *         ]
     *                                                  *     }
     * @return
     * @throws DeleteException
     */
    int delete(String phyTable,JSONObject metaKey, CheckLevel checkMode, boolean isBackDeleteAdb,  JSONObject conditions) throws DeleteException;

    /**
     * This is the overload above with a trailing boxed isBackUpdateAdb, so null is a possible
     * argument next to the primitive isBackDeleteAdb. phyTable and metaKey are both passed, and
     * conditions uses the same structure as in the preceding overload.
     */
    int delete(String phyTable,JSONObject metaKey, CheckLevel checkMode, boolean isBackDeleteAdb,  JSONObject conditions, Boolean isBackUpdateAdb) throws DeleteException;


    /**
     * 执行事务性删除操作，修改ods库，并同步到adb
     *
     * @param phyTable 物理表名
     * @param metaKey
     * @param conditions 使用CC进行wheres,最下级可用and 或 or 中间不能再使用bool做嵌套
     * @return
     * @throws DeleteException
     */
    int delete(String phyTable, JSONObject metaKey,  JSONObject conditions) throws DeleteException;


    /**
     * 执行事务性删除操作，修改ods库，并同步到adb
     *
     * @param phyTable 物理表名
     * @param metaKey  mysql中配置的表逻辑主键
     * @param checkMode
     * @param conditions
     * @return
     * @throws DeleteException
     */
    int delete(String phyTable, JSONObject metaKey, CheckLevel checkMode, JSONObject conditions) throws DeleteException;


    /**
     * 执行事务性查询
     *
     * @param metaKey
     * @return
     * @throws QueryException
     */
    JSONObject query(JSONObject metaKey) throws QueryException;

    /**
     * 执行事务性查询
     *
     * @param metaKey   表逻辑主键
     * @param checkMode
     * @return
     * @throws QueryException
     */
    JSONObject query(JSONObject metaKey, CheckLevel checkMode) throws QueryException;

    /**
     * 执行事务性查询
     *
     * @param phyTable 物理表名
     * @param metaKey  mysql中配置的表逻辑主键
     * @return
     * @throws QueryException
     */
    JSONObject query(String phyTable, JSONObject metaKey) throws QueryException;


    /**
     * 执行事务性查询
     *
     * @param phyTable  物理表名
     * @param metaKey   mysql中配置的表逻辑主键
     * @param checkMode
     * @return
     * @throws QueryException
     */
    JSONObject query(String phyTable, JSONObject metaKey, CheckLevel checkMode) throws QueryException;


    /**
     * 执行事务性查询,接收表逻辑主键（bc）
     *
     * @param metaKey
     * @return
     * @throws QueryException
     */
    JSONArray queryJsonArray(JSONObject metaKey) throws QueryException;

    /**
     * 执行事务性查询,接收表逻辑主键（bc）
     *
     * @param metaKey
     * @return
     * @throws QueryException
     */
    JSONArray queryJsonArray(JSONObject metaKey, CheckLevel checkMode) throws QueryException;

    /**
     * 执行事务性查询,接收物理表名
     *
     * @param phyTable
     * @param metaKey
     * @return
     * @throws QueryException
     */
    JSONArray queryJsonArray(String phyTable, JSONObject metaKey) throws QueryException;

    /**
     * 执行事务性查询,接收物理表名
     *
     * @param phyTable
     * @param metaKey
     * @return
     * @throws QueryException
     */
    JSONArray queryJsonArray(String phyTable, JSONObject metaKey, CheckLevel checkMode) throws QueryException;

    /**
     * 执行非事务性操作修改ods数据库，不会同步到adb
     *
     * @param sql
     * @return
     * @throws DaoException
     */
    int executeSql(String sql) throws DaoException;

    /**
     * 执行非事务性操作修改ods数据库，不会同步到adb
     *
     * @param sql
     * @param params
     * @return
     * @throws DaoException
     */
    int executeSql(String sql, Object[] params) throws DaoException;


    /**
     * 普通查询
     *
     * @param sql
     * @return
     * @throws QueryException
     */
    JSONArray executeQuery(String sql) throws QueryException;

    /**
     * 普通查询
     *
     * @param sql
     * @param params
     * @return
     * @throws QueryException
     */
    JSONArray executeQuery(String sql, Object[] params) throws QueryException;


    /**
     * 普通查询,可查询指定字段
     *
     * @param phyTable         ods物理表名
     * @param columns
     * @param metaKey          mysql中配置的表逻辑主键
     * @param checkMode
     * @return jsonArray
     */
    JSONArray queryJsonArray(String phyTable, String columns, JSONObject metaKey, CheckLevel checkMode) throws QueryException;


    /**
     * This returns a single object where queryJsonArray with the same parameters returns an array.
     * The declaration does not fix the result when no row or several rows match. columns is one
     * String rather than a list, so its separator and quoting follow the implementation.
     */
    JSONObject queryJsonObject(String phyTable, String columns, JSONObject metaKey, CheckLevel checkMode) throws QueryException;

    /**
     * 分页查询
     *
     * @param sql
     * @param params
     * @param sortColumn
     * @param isAsc
     * @param pageNum
     * @param pageSize
     * @return
     * @throws DaoException
     */
    JSONObject queryPageForJson(String sql, Object[] params, String sortColumn, boolean isAsc, int pageNum, int pageSize) throws DaoException;

}
