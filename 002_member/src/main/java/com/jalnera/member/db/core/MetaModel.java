/*
 * Holds the meta rows for one physical table and derives from them all column names, names paired
 * with types, and the names flagged as logical or physical keys. Each getter walks the rows in
 * their stored order and builds a new list.
 */
package com.jalnera.member.db.core;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 物理表字段元数据类
 */
public class MetaModel implements Serializable {
    /**
     * Expected to be the JSONArray of meta rows; every getter casts it, so another type throws
     * ClassCastException, and the null left by the public no-arg constructor throws
     * NullPointerException once iterated.
     */
    private Object data;

    private Object getData() {
        return data;
    }

    private void setData(Object data) {
        this.data = data;
    }


    public MetaModel() {

    }

    /**
     * Package-private, so only code in this package, such as MetaManager, can build a populated
     * model.
     */
    MetaModel(Object data) {
        this.setData(data);
    }

    /**
     * 获取表格的column字段
     *
     * @return
     */
    public List<String> getColumns() {
        ArrayList<String> columns = new ArrayList<>();
        JSONArray data = (JSONArray) getData();
        for (Object item : data) {
            JSONObject jsonObject = (JSONObject) item;
            String column_name = jsonObject.getStr("column_name");
            columns.add(column_name);
        }

        return columns;
    }

    /**
     * 获取表格字段名及字段类型
     *
     * @return
     */
    public JSONArray getColumnsAndType() {
        JSONArray columns = new JSONArray();
        JSONArray data = (JSONArray) getData();
        for (Object item : data) {
            JSONObject jsonObject = (JSONObject) item;
            String columnName = jsonObject.getStr("column_name");
            String columnType = jsonObject.getStr("column_type");
            JSONObject obj = new JSONObject();
            obj.put("column_name", columnName);
            obj.put("column_type", columnType);
            columns.add(obj);
        }
        return columns;
    }


    /**
     * 获取表格逻辑主键
     *
     * @return
     */
    public List<String> getLogicKeys() {
        ArrayList<String> logicKeys = new ArrayList<>();
        JSONArray data = (JSONArray) getData();

        for (Object item : data) {
            JSONObject jsonObject = (JSONObject) item;
            String is_primary_logic = jsonObject.getStr("is_primary_logic");
            // A row without is_primary_logic gives null and equals then throws
            // NullPointerException; only the exact value "Y" counts, e.g. rows (id, N) and
            // (member_no, Y) give [member_no].
            if (is_primary_logic.equals("Y")) {
                String logicKey = jsonObject.getStr("column_name");
                logicKeys.add(logicKey);
            }
        }
        return logicKeys;
    }

    /**
     * 获取实际物理表主键
     *
     * @return
     */
    public List<String> getPhyKeys() {
        ArrayList<String> phyKeys = new ArrayList<>();
        JSONArray data = (JSONArray) getData();

        for (Object item : data) {
            JSONObject jsonObject = (JSONObject) item;
            String is_primary_phy = jsonObject.getStr("is_primary_phy");
            // Same rule for is_primary_phy: only the exact value "Y" counts, and a missing flag
            // throws.
            if (is_primary_phy.equals("Y")) {
                String phyKey = jsonObject.getStr("column_name");
                phyKeys.add(phyKey);
            }
        }
        return phyKeys;
    }


}
