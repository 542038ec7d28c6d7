/*
 * Walks through the data layer step by step. It asks the common store for its database name and
 * version, then creates the same table in the common and ADB stores. It then runs an insert,
 * update and delete through the ADB repository and prints the row after each step. Finally it
 * writes one HBase cell and reads the row back.
 */
package com.jalnera.member.example;

import cn.hutool.json.JSONObject;

import com.jalnera.member.db.adb.AdbEngine;
import com.jalnera.member.db.adb.AdbJsonRepository;
import com.jalnera.member.db.core.DBManager;
import com.jalnera.member.db.core.DBType;

/**
 * README example: the common store, the ADB repository and HBase (the stand-in of stubs/).
 */
public class Example {

    public static void main(String[] args) {
        System.out.println("common: " + DBManager.doQueryJSONObject(DBType.COMMON, "SELECT DATABASE() AS db, VERSION() AS version", null));

        String table = "CREATE TABLE IF NOT EXISTS example_member (member_no VARCHAR(32) PRIMARY KEY, name VARCHAR(32))";
        // The table must exist in both stores, because every repository write runs on the common
        // store first and then on the ADB store.
        DBManager.executeUpdate(DBType.COMMON, table, null);
        DBManager.executeUpdate(DBType.ADB, table, null);
        AdbJsonRepository repository = AdbEngine.getAdbInstance();
        // phyTable names the table, and every other entry of this object becomes an equality
        // condition in the WHERE clause.
        JSONObject key = new JSONObject().set("phyTable", "example_member").set("member_no", "m001");
        repository.insert(key, new JSONObject().set("name", "张三"));
        System.out.println("adb after insert: " + repository.query(key));
        repository.update(key, new JSONObject().set("name", "李四"));
        System.out.println("adb after update: " + repository.query(key));
        repository.delete(key);
        System.out.println("adb after delete: " + repository.query(key));

        // Writes column info:name of row m001 in table member, then reads the whole row back.
        DBManager.executeUpdateHBase(DBType.HBASE, "member", "m001", "info", "name", "张三");
        System.out.println("hbase: " + DBManager.doQueryHBaseJSONObject(DBType.HBASE, "member", "m001"));
    }
}
