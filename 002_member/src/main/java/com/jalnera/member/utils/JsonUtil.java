package com.jalnera.member.utils;

import cn.hutool.core.convert.Convert;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @title: JsonUtil
 * @description: json工具类
 */

public class JsonUtil {
    private static final Logger log = LoggerFactory.getLogger(JsonUtil.class);

    /**
     * 获取jsonObject中指定item的value
     *
     * @param jsonObject jsonObject
     * @param keyName    item的key值
     * @return Object
     */
    public static String getItemValue(JSONObject jsonObject, String keyName) {
        // The default is null, so a missing or null item yields null here and never throws.
        return getItemValue(jsonObject, keyName, null);
    }

    /**
     * 获取jsonObject中指定item的value
     *
     * @param jsonObject   jsonObject
     * @param keyName      item的key值
     * @param defaultValue key 不存在或者value为空时的默认值
     * @return Object
     */
    public static String getItemValue(JSONObject jsonObject, String keyName, String defaultValue) {
        return getItemValue(jsonObject, keyName, defaultValue, false);
    }

    /**
     * 获取jsonObject中指定item的value
     *
     * @param jsonObject   jsonObject
     * @param keyName      item的key值
     * @param defaultValue key 不存在或者value为空时的默认值
     * @param isThrow      当jsonObject为空和/或key对应value为空时,是否抛异常;true抛异常/false设为默认值
     * @return Object
     */
    public static String getItemValue(JSONObject jsonObject, String keyName, String defaultValue, boolean isThrow) {
        Object value = getItem(jsonObject, keyName, defaultValue, isThrow);
        // This is reached only when nothing usable was found and the default is null.
        if (value == null) {
            return null;
        }
        return value.toString();
    }

    /**
     * 获取jsonObject中指定item的value
     * keyName 不存在或者值为空时返回 -1
     *
     * @param jsonObject jsonObject
     * @param keyName    item的key值
     * @return Object
     */
    public static Integer getItemIntegerValue(JSONObject jsonObject, String keyName) {
        // -1 is the value returned when the key is absent or its value is null. Callers cannot
        // tell it apart from a stored -1.
        return getItemIntegerValue(jsonObject, keyName, -1);
    }

    /**
     * 获取jsonObject中指定item的value
     *
     * @param jsonObject   jsonObject
     * @param keyName      item的key值
     * @param defaultValue key 不存在或者value为空时的默认值
     * @return Object
     */
    public static Integer getItemIntegerValue(JSONObject jsonObject, String keyName, Integer defaultValue) {
        return getItemIntegerValue(jsonObject, keyName, defaultValue, false);
    }

    /**
     * 获取jsonObject中指定item的value
     *
     * @param jsonObject   jsonObject
     * @param keyName      item的key值
     * @param defaultValue key 不存在或者value为空时的默认值
     * @param isThrow      当jsonObject为空和/或key对应value为空时,是否抛异常;true抛异常/false设为默认值
     * @return Object
     */
    public static Integer getItemIntegerValue(JSONObject jsonObject, String keyName, Integer defaultValue, boolean isThrow) {
        // The item is turned into text and parsed. A stored 12 becomes "12" and then 12, but text
        // such as "12.5" or "abc" makes parseInt throw NumberFormatException.
        String value = getItem(jsonObject, keyName, defaultValue, isThrow).toString();
        return Integer.parseInt(value);
    }


    /**
     * 获取jsonObject中指定item的value
     * 当jsonObject为空和/或key对应value为空时返回 -1
     *
     * @param jsonObject jsonObject
     * @param keyName    item的key值
     * @return Object
     */
    public static Double getItemDoubleValue(JSONObject jsonObject, String keyName) {
        return getItemDoubleValue(jsonObject, keyName, -1d);
    }

    /**
     * 获取jsonObject中指定item的value
     *
     * @param jsonObject   jsonObject
     * @param keyName      item的key值
     * @param defaultValue 当jsonObject为空和/或key对应value为空时的默认值
     * @return Object
     */
    public static Double getItemDoubleValue(JSONObject jsonObject, String keyName, Double defaultValue) {
        return getItemDoubleValue(jsonObject, keyName, defaultValue, false);
    }

    /**
     * 获取jsonObject中指定item的value
     *
     * @param jsonObject   jsonObject
     * @param keyName      item的key值
     * @param defaultValue 当jsonObject为空和/或key对应value为空时的默认值
     * @param isThrow      当jsonObject为空和/或key对应value为空时,是否抛异常;true抛异常/false设为默认值
     * @return Object
     */
    public static Double getItemDoubleValue(JSONObject jsonObject, String keyName, Double defaultValue, boolean isThrow) {
        // The item is parsed from its text form, so a stored 3 becomes "3" and then 3.0.
        // Non-numeric text throws NumberFormatException.
        String value = getItem(jsonObject, keyName, defaultValue, isThrow).toString();
        return Double.parseDouble(value);
    }

    public static Long getItemLongValue(JSONObject jsonObject, String keyName) {
        return getItemLongValue(jsonObject, keyName, -1L);
    }

    /**
     * 获取jsonObject中指定item的value
     *
     * @param jsonObject   jsonObject
     * @param keyName      item的key值
     * @param defaultValue key 不存在或者value为空时的默认值
     * @return Object
     */
    public static Long getItemLongValue(JSONObject jsonObject, String keyName, Long defaultValue) {
        return getItemLongValue(jsonObject, keyName, defaultValue, false);
    }

    /**
     * 获取jsonObject中指定item的value
     *
     * @param jsonObject   jsonObject
     * @param keyName      item的key值
     * @param defaultValue key 不存在或者value为空时的默认值
     * @param isThrow      当jsonObject为空和/或key对应value为空时,是否抛异常;true抛异常/false设为默认值
     * @return Object
     */
    public static Long getItemLongValue(JSONObject jsonObject, String keyName, Long defaultValue, boolean isThrow) {
        // The item is parsed from its text form. Text with a fraction or outside the long range
        // makes parseLong throw NumberFormatException.
        String value = getItem(jsonObject, keyName, defaultValue, isThrow).toString();
        return Long.parseLong(value);
    }

    /**
     * 获取jsonObject中指定item的value
     *
     * @param jsonObject jsonObject
     * @param keyName    item的key值
     * @return Object
     */
    public static Date getItemDateValue(JSONObject jsonObject, String keyName) {
        // The default is null, so a missing or null item yields null here.
        return getItemDateValue(jsonObject, keyName, null);
    }

    /**
     * 获取jsonObject中指定item的value
     *
     * @param jsonObject   jsonObject
     * @param keyName      item的key值
     * @param defaultValue key 不存在或者value为空时的默认值
     * @return Object
     */
    public static Date getItemDateValue(JSONObject jsonObject, String keyName, Date defaultValue) {
        return getItemDateValue(jsonObject, keyName, defaultValue, false);
    }

    /**
     * 获取jsonObject中指定item的value
     *
     * @param jsonObject   jsonObject
     * @param keyName      item的key值
     * @param defaultValue 当jsonObject为空和/或key对应value为空时的默认值
     * @param isThrow      当jsonObject为空和/或key对应value为空时,是否抛异常;true抛异常/false设为默认值
     * @return Object
     */
    public static Date getItemDateValue(JSONObject jsonObject, String keyName, Date defaultValue, boolean isThrow) {
        Object obj = getItem(jsonObject, keyName, defaultValue, isThrow);
        // This is null only when nothing usable was found and the default is null. A Date passed
        // as the default goes through Convert.toDate like any other value.
        if (obj == null) {
            return null;
        }
        return Convert.toDate(obj);
    }

    /**
     * 获取jsonObject中指定item的value
     * 当jsonObject为空和/或key对应value为空时返回 空 JsonObject
     *
     * @param jsonObject jsonObject
     * @param keyName    item的key值
     * @return Object
     */
    public static JSONObject getItemJsonObject(JSONObject jsonObject, String keyName) {
        // A new JSONObject is built on each call, so a caller that fills the returned default does
        // not affect other callers.
        return getItemJsonObject(jsonObject, keyName, new JSONObject());
    }

    /**
     * 获取jsonObject中指定item的value
     *
     * @param jsonObject   jsonObject
     * @param keyName      item的key值
     * @param defaultValue 当jsonObject为空和/或key对应value为空时的默认值
     * @return Object
     */
    public static JSONObject getItemJsonObject(JSONObject jsonObject, String keyName, JSONObject defaultValue) {
        return getItemJsonObject(jsonObject, keyName, defaultValue, false);
    }

    /**
     * 获取jsonObject中指定item的value
     *
     * @param jsonObject   jsonObject
     * @param keyName      item的key值
     * @param defaultValue 当jsonObject为空和/或key对应value为空时的默认值
     * @param isThrow      当jsonObject为空和/或key对应value为空时,是否抛异常;true抛异常/false设为默认值
     * @return Object
     */
    public static JSONObject getItemJsonObject(JSONObject jsonObject, String keyName, JSONObject defaultValue, boolean isThrow) {
        Object obj = getItem(jsonObject, keyName, defaultValue, isThrow);
        // A JSONObject item, or a JSONObject passed as the default, is returned as the same
        // instance rather than a copy.
        if (obj instanceof JSONObject) {
            return (JSONObject) obj;
        }
        // Any other item is wrapped by the JSONObject constructor, for example a JSON text or a
        // bean.
        return new JSONObject(obj);
    }


    /**
     * 获取jsonObject中指定item的value
     * 当jsonObject为空和/或key对应value为空时返回 空 JSONArray
     *
     * @param jsonObject jsonObject
     * @param keyName    item的key值
     * @return Object
     */
    public static JSONArray getItemJsonArray(JSONObject jsonObject, String keyName) {
        // A new JSONArray is built on each call, so a caller that fills the returned default does
        // not affect other callers.
        return getItemJsonArray(jsonObject, keyName, new JSONArray());
    }

    /**
     * 获取jsonObject中指定item的value
     *
     * @param jsonObject   jsonObject
     * @param keyName      item的key值
     * @param defaultValue 当jsonObject为空和/或key对应value为空时的默认值
     * @return Object
     */
    public static JSONArray getItemJsonArray(JSONObject jsonObject, String keyName, JSONArray defaultValue) {
        return getItemJsonArray(jsonObject, keyName, defaultValue, false);
    }

    /**
     * 获取jsonObject中指定item的value
     *
     * @param jsonObject   jsonObject
     * @param keyName      item的key值
     * @param defaultValue 当jsonObject为空和/或key对应value为空时的默认值
     * @param isThrow      当jsonObject为空和/或key对应value为空时,是否抛异常;true抛异常/false设为默认值
     * @return Object
     */
    public static JSONArray getItemJsonArray(JSONObject jsonObject, String keyName, JSONArray defaultValue, boolean isThrow) {
        Object obj = getItem(jsonObject, keyName, defaultValue, isThrow);
        // A JSONArray item, or a JSONArray passed as the default, is returned as the same
        // instance.
        if (obj instanceof JSONArray) {
            return (JSONArray) obj;
        }
        // Any other item is wrapped by the JSONArray constructor.
        return new JSONArray(obj);
    }


    /**
     * @param jsonObject   jsonObject
     * @param keyName      item的key值
     * @param defaultValue 当jsonObject为空和/或key对应值为空时的默认值
     * @param isThrow      当jsonObject为空和/或key对应value为空时,是否抛异常;true抛异常/false设为默认值
     * @return jsonObject中指定item的value
     */
    private static Object getItem(JSONObject jsonObject, String keyName, Object defaultValue, boolean isThrow) {
        // An object with no keys is treated the same as a null one. It either throws or returns
        // the default before the key is ever looked up.
        if (jsonObject == null || jsonObject.keySet().size() <= 0) {
            if (isThrow) {
                throw new RuntimeException("jsonObject为空");
            }
            return defaultValue;
        }
        // An absent key returns the default even when isThrow is true. Only a key that is present
        // and mapped to null can throw.
        if (jsonObject.containsKey(keyName)) {
            // hutool stores a null value as JSONNull, so a plain == null check never matches it.
            if (JSONUtil.isNull(jsonObject.get(keyName))) {
                if (isThrow) {
                    throw new RuntimeException("======key为" + keyName + "的value值为空,返回默认值======");
                }
                return defaultValue;
            }
            return jsonObject.get(keyName);
        }
        return defaultValue;
    }
}
