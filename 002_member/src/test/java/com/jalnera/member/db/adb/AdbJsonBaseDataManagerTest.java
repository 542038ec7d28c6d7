/*
 * Drives the ADB repository against two SQL stores, DBType.COMMON and DBType.ADB, and checks each
 * store's rows directly through DBManager after every call. Metadata for adb_member is written
 * once, and both copies of the table are emptied before each test, so each test starts from zero
 * rows. Keys are a JSONObject naming the table under phyTable plus member_no, and values are a
 * separate JSONObject.
 */
package com.jalnera.member.db.adb;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.jalnera.member.db.core.CheckLevel;
import com.jalnera.member.db.core.DBManager;
import com.jalnera.member.db.core.DBType;
import com.jalnera.member.db.core.MetaManagerTest;
import com.jalnera.member.exception.DeleteException;
import com.jalnera.member.exception.InsertException;
import com.jalnera.member.exception.UpdateException;

import java.sql.Connection;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AdbJsonBaseDataManagerTest {

    private static final String TABLE = "adb_member";

    private final AdbJsonRepository repository = AdbEngine.getAdbInstance();

    @BeforeAll
    static void configureTable() {
        // member_no is both the logic key and the physical key; the key checks below depend on it
        // being the logic key.
        MetaManagerTest.configure(TABLE, new String[]{"member_no", "varchar", "Y", "Y"}, new String[]{"name", "varchar", "N", "N"},
                new String[]{"level", "int", "N", "N"});
    }

    @BeforeEach
    void emptyTables() {
        for (DBType store : new DBType[]{DBType.COMMON, DBType.ADB}) {
            // The table is created before TRUNCATE, which fails on a missing table, and this is
            // done in both stores so no row leaks into the next test.
            DBManager.executeUpdate(store, "CREATE TABLE IF NOT EXISTS " + TABLE
                    + " (member_no VARCHAR(32) PRIMARY KEY, name VARCHAR(32), level INT)", null);
            DBManager.executeUpdate(store, "TRUNCATE TABLE " + TABLE, null);
        }
    }

    private static JSONObject key(String memberNo) {
        // A null memberNo leaves member_no out altogether, since a default JSONObject drops null
        // values.
        return new JSONObject().set("phyTable", TABLE).set("member_no", memberNo);
    }

    private static JSONObject member(String name, int level) {
        return new JSONObject().set("name", name).set("level", level);
    }

    private static JSONObject row(DBType store, String memberNo) {
        return DBManager.doQueryJSONObject(store, "SELECT * FROM " + TABLE + " WHERE member_no = ?", new Object[]{memberNo});
    }

    private void insertMembers(int count) {
        // Member mi gets name ni and level i, which the condition and paging tests count on.
        for (int i = 1; i <= count; i++) {
            repository.insert(key("m" + i), member("n" + i, i));
        }
    }

    @Test
    void insertWritesOdsAndAdb() {
        assertEquals(1, repository.insert(key("m1"), member("张三", 1)));
        assertEquals(JSONUtil.parseObj("{\"member_no\":\"m1\",\"name\":\"张三\",\"level\":1}"), repository.query(key("m1")));
        assertEquals(repository.query(key("m1")), row(DBType.COMMON, "m1"));
    }

    @Test
    void insertBatchWritesEveryPojo() {
        JSONArray pojos = new JSONArray().set(member("a", 1).set("member_no", "m1")).set(member("b", 2).set("member_no", "m2"));
        // One count per pojo, in order; each pojo carries member_no itself, since there is no
        // separate key object.
        assertArrayEquals(new int[]{1, 1}, repository.insertBatch(TABLE, pojos, CheckLevel.ADB_LOGIC_KEY_AND_ADB_INSERT));
        assertEquals(2, repository.queryJsonArray(TABLE, new JSONObject()).size());
        assertEquals("b", row(DBType.COMMON, "m2").getStr("name"));
    }

    @Test
    void updateWritesOdsAndAdb() {
        insertMembers(1);
        assertEquals(1, repository.update(key("m1"), member("李四", 5), CheckLevel.ADB_LOGIC_KEY_AND_ADB_UPDATE));
        assertEquals(5, repository.query(key("m1")).getInt("level"));
        assertEquals("李四", row(DBType.COMMON, "m1").getStr("name"));
    }

    @Test
    void deleteByKeyAndByConditions() {
        insertMembers(4);
        assertEquals(1, repository.delete(key("m1")));
        // With m1 gone the rows are m2..m4 at levels 2..4; level < 3 matches m2 and name = n4
        // matches m4, so 2 rows go and m3 is left.
        JSONObject conditions = JSONUtil.parseObj("{\"or\":[{\"<\":[\"level\",3]},{\"=\":[\"name\",\"n4\"]}]}");
        assertEquals(2, repository.delete(TABLE, new JSONObject(), conditions));
        assertEquals(List.of("m3"), repository.queryJsonArray(TABLE, new JSONObject()).toList(JSONObject.class).stream()
                .map(r -> r.getStr("member_no")).toList());
        assertEquals(1, repository.queryJsonArray(TABLE, "member_no", new JSONObject(), CheckLevel.NONE).size());
        assertEquals(1, DBManager.doQueryJSONObjectArray(DBType.COMMON, "SELECT * FROM " + TABLE, null).size());
    }

    @Test
    void queryFormsWithColumns() {
        insertMembers(2);
        assertEquals(new JSONObject().set("name", "n2"), repository.queryJsonObject(TABLE, "name", key("m2"), CheckLevel.ADB_LOGIC_KEY));
        assertEquals(2, repository.queryJsonArray(TABLE, "name, level", new JSONObject(), CheckLevel.DEFAULT).getJSONObject(0).size());
        // A key naming only the table matches both rows: the single-row query gives null, while
        // the array form gives both rows.
        assertNull(repository.query(new JSONObject().set("phyTable", TABLE)));
        assertEquals(2, repository.queryJsonArray(new JSONObject().set("phyTable", TABLE)).size());
    }

    @Test
    void executeSqlReachesOdsOnlyAndExecuteQueryReadsAdb() {
        insertMembers(1);
        assertEquals(1, repository.executeSql("UPDATE " + TABLE + " SET level = ? WHERE member_no = ?", new Object[]{9, "m1"}));
        assertEquals(9, row(DBType.COMMON, "m1").getInt("level"));
        // executeSql set level 9 in COMMON, yet executeQuery still reads 1, so the two calls do
        // not use the same store.
        assertEquals(1, repository.executeQuery("SELECT level FROM " + TABLE).getJSONObject(0).getInt("level"));
        assertEquals(1, repository.executeQuery("SELECT level FROM " + TABLE + " WHERE member_no = ?", new Object[]{"m1"}).size());
    }

    @Test
    void queryPageForJsonGivesTotalAndPage() {
        insertMembers(5);
        // Levels 2..5 pass level > 1, so total is 4. Page 2 of size 3 holds just the fourth row,
        // and its being m2 shows that false sorts member_no descending (m5, m4, m3, then m2).
        JSONObject page = repository.queryPageForJson("SELECT member_no FROM " + TABLE + " WHERE level > ?", new Object[]{1},
                "member_no", false, 2, 3);
        assertEquals(4, page.getInt("total"));
        assertEquals(2, page.getInt("pageNum"));
        assertEquals(3, page.getInt("pageSize"));
        assertEquals(new JSONArray().set(new JSONObject().set("member_no", "m2")), page.getJSONArray("list"));
    }

    @Test
    void transactionThroughRepositoryRollsBack() throws Exception {
        try (Connection conn = repository.getConnection(DBType.ADB)) {
            repository.startTx(conn);
            repository.executeTxUpdate(conn, "INSERT INTO " + TABLE + " (member_no) VALUES (?)", new Object[]{"m1"});
            // Rollback drops only m1 and leaves the ADB connection usable, so the later commit
            // keeps m2.
            repository.rollback(conn);
            repository.executeTxUpdate(conn, "INSERT INTO " + TABLE + " (member_no) VALUES (?)", new Object[]{"m2"});
            repository.commit(conn);
        }
        assertNull(repository.query(key("m1")));
        assertEquals("m2", repository.query(key("m2")).getStr("member_no"));
    }

    @Test
    void checksRefuseBeforeAnythingIsWritten() {
        // key(null) and the batch pojo both lack the logic key; the refusal comes before any
        // write, as the empty COMMON table shows.
        assertThrows(InsertException.class, () -> repository.insert(key(null), member("a", 1), CheckLevel.ADB_LOGIC_KEY));
        assertThrows(InsertException.class, () -> repository.insertBatch(TABLE, new JSONArray().set(member("a", 1)), CheckLevel.ADB_LOGIC_KEY));
        assertEquals(0, DBManager.doQueryJSONObjectArray(DBType.COMMON, "SELECT * FROM " + TABLE, null).size());

        insertMembers(1);
        assertThrows(InsertException.class, () -> repository.insert(key("m1"), member("a", 1), CheckLevel.ADB_INSERT));
        // ADB_INSERT refuses an existing key and ADB_UPDATE a missing one; afterwards m1 still
        // reads n1 in both stores.
        assertThrows(UpdateException.class, () -> repository.update(key("m9"), member("a", 1), CheckLevel.ADB_UPDATE));
        JSONObject unknownOp = JSONUtil.parseObj("{\"and\":[{\"like\":[\"name\",\"n%\"]}]}");
        // The like operator is refused, so the condition delete throws.
        assertThrows(DeleteException.class, () -> repository.delete(TABLE, new JSONObject(), unknownOp));
        assertEquals("n1", row(DBType.COMMON, "m1").getStr("name"));
        assertEquals("n1", row(DBType.ADB, "m1").getStr("name"));
    }

    @Test
    void failingAdbStatementRollsBackOdsAndBackFlagRepairsAdb() {
        DBManager.executeUpdate(DBType.ADB, "INSERT INTO " + TABLE + " (member_no, name) VALUES ('m1', 'stale')", null);
        // The ADB-only m1 makes the ADB insert collide on the primary key, and the exception
        // arrives with the COMMON insert undone.
        assertThrows(InsertException.class, () -> repository.insert(key("m1"), member("a", 1)));
        assertNull(row(DBType.COMMON, "m1"));
        // With the flag true the same insert succeeds and leaves the ADB row equal to the COMMON
        // one.
        repository.insert(key("m1"), member("a", 1), CheckLevel.DEFAULT, true);
        assertEquals(row(DBType.COMMON, "m1"), row(DBType.ADB, "m1"));

        DBManager.executeUpdate(DBType.ADB, "DELETE FROM " + TABLE, null);
        repository.update(key("m1"), member("b", 2), CheckLevel.NONE, false);
        // With ADB emptied, false leaves ADB without m1, while true below writes the updated row
        // there.
        assertNull(row(DBType.ADB, "m1"));
        repository.update(key("m1"), member("c", 3), CheckLevel.NONE, true);
        assertEquals("c", row(DBType.ADB, "m1").getStr("name"));

        DBManager.executeUpdate(DBType.ADB, "INSERT INTO " + TABLE + " (member_no, name) VALUES ('m2', 'orphan')", null);
        // m2 exists only in ADB: the delete counts 0 rows, yet with the flag true it still removes
        // the ADB row.
        assertEquals(0, repository.delete(key("m2"), CheckLevel.NONE, true, null));
        assertNull(row(DBType.ADB, "m2"));
    }
}
