/*
 * Tests loading table metadata from meta_table and meta_column through MetaManager, and the
 * Memoizer cache around it. configure is also used by other test classes to set up the tables they
 * need.
 */
package com.jalnera.member.db.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.hutool.json.JSONObject;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

public class MetaManagerTest {

    /**
     * Configures a table in meta_table/meta_column: columns as [name, type, logic key, physical key].
     */
    public static void configure(String table, String[]... columns) {
        // Column rows go first, joined to their meta_table row by id, so a rerun replaces the
        // table's metadata instead of adding to it.
        DBManager.executeUpdate(DBType.COMMON, "DELETE c FROM meta_column c INNER JOIN meta_table t ON c.meta_table_id = t.id "
                + "WHERE t.table_name = ?", new Object[]{table});
        DBManager.executeUpdate(DBType.COMMON, "DELETE FROM meta_table WHERE table_name = ?", new Object[]{table});
        // The generated meta_table id links each column row that follows.
        long id = DBManager.executeInsertWithGenericKey(DBType.COMMON, "INSERT INTO meta_table (table_name) VALUES (?)", new Object[]{table});
        for (String[] column : columns) {
            DBManager.executeUpdate(DBType.COMMON, "INSERT INTO meta_column (meta_table_id, column_name, column_type, is_primary_logic, is_primary_phy) "
                    + "VALUES (?, ?, ?, ?, ?)", new Object[]{id, column[0], column[1], column[2], column[3]});
        }
    }

    @Test
    void configuredTableGivesItsKeysAndIsCached() throws Exception {
        configure("meta_probe", new String[]{"id", "bigint", "N", "Y"}, new String[]{"member_no", "varchar", "Y", "N"},
                new String[]{"name", "varchar", "N", "N"});
        Memoizer<String, MetaModel> cache = new Memoizer<>(new MetaManager());

        MetaModel model = cache.getMetaData("meta_probe");
        // Columns come back in insert order; a Y in the third field marks logic keys and a Y in
        // the fourth marks physical keys.
        assertEquals(List.of("id", "member_no", "name"), model.getColumns());
        assertEquals(new JSONObject().set("column_name", "member_no").set("column_type", "varchar"), model.getColumnsAndType().get(1));
        assertEquals(List.of("member_no"), model.getLogicKeys());
        assertEquals(List.of("id"), model.getPhyKeys());

        // After reconfiguring with no columns, the cache still hands back the same model, while a
        // fresh MetaManager reads the empty column list, so only the Memoizer keeps old data.
        configure("meta_probe");
        assertSame(model, cache.getMetaData("meta_probe"));
        assertEquals(List.of(), new MetaManager().getMetaData("meta_probe").getColumns());
    }

    @Test
    void failedLoadIsRetriedOnTheNextCall() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        Memoizer<String, String> cache = new Memoizer<>(key -> {
            if (calls.incrementAndGet() == 1) {
                throw new IllegalStateException("database briefly down");
            }
            return key + " loaded";
        });

        // The first load's exception arrives wrapped in ExecutionException and is not cached, so
        // the next call loads again.
        assertThrows(ExecutionException.class, () -> cache.getMetaData("t"));
        assertEquals("t loaded", cache.getMetaData("t"));
    }
}
