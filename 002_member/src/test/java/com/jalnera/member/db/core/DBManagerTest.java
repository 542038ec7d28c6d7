/*
 * Checks the static DBManager facade. Each DBType reaches its own database, and the SQL read and
 * write forms shape rows as JSON or beans. Transactions on a caller-held connection commit or roll
 * back, and the HBase helpers store and fetch cells keyed by row, family and qualifier. The SQL
 * tests share dbm_member, which is recreated empty before each one; count() reads it through its
 * own DBManager call rather than the connection under test.
 */
package com.jalnera.member.db.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;

import com.jalnera.member.exception.DaoException;

import java.sql.Connection;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DBManagerTest {

    /**
     * Bean target for doQueryObject; the name and age columns arrive through the setters.
     */
    public static class Member {
        private String name;
        private Integer age;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Integer getAge() {
            return age;
        }

        public void setAge(Integer age) {
            this.age = age;
        }
    }

    /**
     * Aliased to n so that count() can read it by name.
     */
    private static final String COUNT = "SELECT COUNT(*) AS n FROM dbm_member";

    @BeforeEach
    void resetTable() {
        // AUTO_INCREMENT makes the generated id positive, which the insert test checks.
        DBManager.executeUpdate(DBType.COMMON, "CREATE TABLE IF NOT EXISTS dbm_member "
                + "(id BIGINT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(32), age INT)", null);
        DBManager.executeUpdate(DBType.COMMON, "TRUNCATE TABLE dbm_member", null);
    }

    private static long count() {
        return DBManager.doQueryJSONObject(DBType.COMMON, COUNT, null).getLong("n");
    }

    @Test
    void eachTypeReachesItsOwnDatabase() {
        String sql = "SELECT DATABASE() AS db";
        assertEquals("member_common", DBManager.doQueryJSONObject(DBType.COMMON, sql, null).getStr("db"));
        assertEquals("member_label", DBManager.doQueryJSONObject(DBType.LABEL, sql, null).getStr("db"));
        assertEquals("member_market", DBManager.doQueryJSONObject(DBType.MARKET, sql, null).getStr("db"));
        assertEquals("member_adb", DBManager.doQueryJSONObject(DBType.ADB, sql, null).getStr("db"));
    }

    @Test
    void writesAndQueryForms() {
        long id = DBManager.executeInsertWithGenericKey(DBType.COMMON,
                "INSERT INTO dbm_member (name, age) VALUES (?, ?)", new Object[]{"张三", 20});
        assertTrue(id > 0);
        assertEquals(1, DBManager.executeUpdate(DBType.COMMON, "UPDATE dbm_member SET age = ? WHERE id = ?", new Object[]{21, id}));

        String byId = "SELECT name, age FROM dbm_member WHERE id = ?";
        assertEquals(21, DBManager.doQueryJSONObject(DBType.COMMON, byId, new Object[]{id}).getInt("age"));
        Member member = DBManager.doQueryObject(DBType.COMMON, byId, new Object[]{id}, Member.class);
        assertEquals("张三", member.getName());
        assertEquals(21, member.getAge());
        // doQueryJSONArray gives each row as a positional array, here [name, age] in SELECT order.
        assertEquals(List.of("张三", 21), DBManager.doQueryJSONArray(DBType.COMMON, byId, new Object[]{id}).getJSONArray(0).toList(Object.class));

        // batchExecute takes its parameter rows as a JSONArray or a List of Object[] and returns
        // one update count per row.
        assertArrayEquals(new int[]{1, 1}, DBManager.batchExecute(DBType.COMMON, "INSERT INTO dbm_member (name, age) VALUES (?, ?)",
                new JSONArray().set(new Object[]{"李四", 30}).set(new Object[]{"王五", 40})));
        assertArrayEquals(new int[]{1}, DBManager.batchExecute(DBType.COMMON, "DELETE FROM dbm_member WHERE name = ?",
                List.<Object[]>of(new Object[]{"王五"})));

        String all = "SELECT name FROM dbm_member ORDER BY id";
        // Two rows remain: 张三 and 李四, since 王五 was deleted.
        assertEquals(2, DBManager.doQueryJSONObjectArray(DBType.COMMON, all, null).size());
        // several rows and no row: null from the one-row forms
        assertNull(DBManager.doQueryJSONObject(DBType.COMMON, all, null));
        assertNull(DBManager.doQueryObject(DBType.COMMON, all, Member.class));
        String none = "SELECT name FROM dbm_member WHERE age > ?";
        assertNull(DBManager.doQueryJSONObject(DBType.COMMON, none, new Object[]{99}));
        // When no row matches, the array form gives null while the list form gives an empty list.
        assertNull(DBManager.doQueryJSONArray(DBType.COMMON, none, new Object[]{99}));
        assertTrue(DBManager.doQueryJSONObjectArray(DBType.COMMON, none, new Object[]{99}).isEmpty());

        DaoException error = assertThrows(DaoException.class, () -> DBManager.executeUpdate(DBType.COMMON, "UPDATE no_such_table SET a = 1", null));
        // Failures surface as DaoException with the SQLException as its cause.
        assertTrue(error.getCause() instanceof java.sql.SQLException);
    }

    @Test
    void transactionOnOneConnectionCommitsOrRollsBack() throws Exception {
        String insert = "INSERT INTO dbm_member (name, age) VALUES (?, ?)";
        try (Connection conn = DBManager.getConnection(DBType.COMMON)) {
            DBManager.startTx(conn);
            DBManager.executeTxUpdate(conn, insert, new Object[]{"a", 1});
            DBManager.executeUpdate(conn, insert, new Object[]{"b", 2});
            DBManager.executeInsertWithGenericKeyTX(conn, insert, new Object[]{"c", 3});
            DBManager.batchExecute(conn, insert, List.<Object[]>of(new Object[]{"d", 4}));
            DBManager.batchExecute(conn, insert, new JSONArray().set(new Object[]{"e", 5}));
            // Every form that takes the connection joins the open transaction: count() reads over
            // another connection and sees none of the five rows until commit.
            assertEquals(0, count());
            DBManager.commit(conn);
        }
        assertEquals(5, count());

        try (Connection conn = DBManager.getConnection(DBType.COMMON)) {
            DBManager.startTx(conn);
            DBManager.executeTxUpdate(conn, "DELETE FROM dbm_member", null);
            DBManager.executeInsertWithGenericKeyTX(conn, insert, new Object[]{"f", 6});
            // Rollback undoes both the delete and the insert, so the five committed rows remain.
            DBManager.rollBack(conn);
        }
        assertEquals(5, count());
    }

    @Test
    void hbaseCellsRoundTrip() {
        DBManager.executeUpdateHBase(DBType.HBASE, "member", "m001", "info", "name", "张三");
        DBManager.executeUpdateHBase(DBType.HBASE, "member", "m001", "info", "level", "gold");
        assertEquals(1, DBManager.executeUpdateHBase(DBType.HBASE, "member", "m002", "info", "name", "李四"));
        DBManager.executeUpdateHBase(DBType.HBASE, "member", "n001", "info", "name", "王五");

        JSONObject row = DBManager.doQueryHBaseJSONObject(DBType.HBASE, "member", "m001");
        // A row query returns an object keyed by row key, whose entries are named
        // family:qualifier.
        assertEquals(new JSONObject().set("info:level", "gold").set("info:name", "张三"), row.getJSONObject("m001"));
        assertEquals(new JSONObject().set("m001", new JSONObject().set("info:name", "张三")),
                DBManager.doSpecificQueryHBaseJSONObject(DBType.HBASE, "member", "m001", "info", "name"));
        // The blurry query matches row keys starting with m, so n001 is left out; m001 comes
        // before m002.
        assertEquals(List.of("m001", "m002"), List.copyOf(DBManager.doBlurryQueryHBaseJSONObject(DBType.HBASE, "member", "m").keySet()));
        // All three rows written above, m001, m002 and n001, come back.
        assertEquals(3, DBManager.doQueryAllHBaseJSONObject(DBType.HBASE, "member").size());

        // Deleting one column leaves the rest of the row; deleting the row gives an empty result,
        // not null.
        DBManager.executeDeleteHBase(DBType.HBASE, "member", "m001", "info", "level");
        assertEquals(new JSONObject().set("info:name", "张三"), DBManager.doQueryHBaseJSONObject(DBType.HBASE, "member", "m001").getJSONObject("m001"));
        DBManager.executeDeleteRowHBase(DBType.HBASE, "member", "m001");
        assertTrue(DBManager.doQueryHBaseJSONObject(DBType.HBASE, "member", "m001").isEmpty());
    }
}
