/*
 * Tests JsonUtil's typed getters, each of which converts the stored value and falls back to a
 * fixed default when the key or object is missing. Also tests a four-argument getItemValue that
 * can throw instead.
 */
package com.jalnera.member.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONConfig;
import cn.hutool.json.JSONObject;

import org.junit.jupiter.api.Test;

class JsonUtilTest {

    @Test
    void typedReadsFallBackToDefaults() {
        JSONObject member = new JSONObject().set("name", "张三").set("age", 18).set("score", "9.5")
                .set("points", 123456789012L).set("joined", "2024-01-02 03:04:05")
                .set("tags", new JSONArray().set("vip")).set("address", new JSONObject().set("city", "杭州"));
        assertEquals("张三", JsonUtil.getItemValue(member, "name"));
        assertEquals(18, JsonUtil.getItemIntegerValue(member, "age"));
        assertEquals(9.5, JsonUtil.getItemDoubleValue(member, "score"));
        assertEquals(123456789012L, JsonUtil.getItemLongValue(member, "points"));
        // getYear on java.util.Date counts years from 1900.
        assertEquals(2024 - 1900, JsonUtil.getItemDateValue(member, "joined").getYear());
        assertEquals("vip", JsonUtil.getItemJsonArray(member, "tags").getStr(0));
        // Nested objects come back as the same instance, not a copy.
        assertSame(member.get("address"), JsonUtil.getItemJsonObject(member, "address"));

        assertNull(JsonUtil.getItemValue(member, "missing"));
        // Missing numbers give -1, and a null object is accepted; missing strings and dates give
        // null, and missing objects and arrays give an empty one.
        assertEquals(-1, JsonUtil.getItemIntegerValue(member, "missing"));
        assertEquals(-1d, JsonUtil.getItemDoubleValue(null, "score"));
        assertEquals(-1L, JsonUtil.getItemLongValue(new JSONObject(), "points"));
        assertNull(JsonUtil.getItemDateValue(member, "missing"));
        assertTrue(JsonUtil.getItemJsonObject(member, "missing").isEmpty());
        assertTrue(JsonUtil.getItemJsonArray(member, "missing").isEmpty());
    }

    @Test
    void throwingFormRejectsEmptyObjectAndNullValueOnly() {
        // Ignoring null values is switched off so that the name key is kept with a null value.
        JSONObject withNull = new JSONObject(JSONConfig.create().setIgnoreNullValue(false)).set("name", null);
        assertThrows(RuntimeException.class, () -> JsonUtil.getItemValue(new JSONObject(), "name", "x", true));
        assertThrows(RuntimeException.class, () -> JsonUtil.getItemValue(withNull, "name", "x", true));
        assertEquals("x", JsonUtil.getItemValue(withNull, "name", "x", false));
        // The flag throws only for an empty object or a present null value; a missing key in a
        // non-empty object still gives the default.
        assertEquals("x", JsonUtil.getItemValue(withNull, "absent", "x", true));
        // An integer read does not truncate 12.5 but fails.
        assertThrows(NumberFormatException.class, () -> JsonUtil.getItemIntegerValue(new JSONObject().set("age", "12.5"), "age"));
    }
}
