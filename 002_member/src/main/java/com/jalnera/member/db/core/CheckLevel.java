/*
 * Levels of checking passed to the repository's insert, update, delete and query calls, from NONE
 * up to combined ADB logic-key-and-write checks.
 */
package com.jalnera.member.db.core;

public enum CheckLevel {
    /**
      不检测
    */
    NONE,
    /**
      默认
    */
    DEFAULT,
    /**
      adb查询，检测表逻辑主键
    */
    ADB_LOGIC_KEY,
    /**
      adb插入
    */
    ADB_INSERT,
    /**
      adb修改
    */
    ADB_UPDATE,
    /**
      adb查询结果插入成功，对响应表做检测逻辑主键
    */
    ADB_LOGIC_KEY_AND_ADB_INSERT,
    /**
      adb查询结果更新成功，对响应表做检测逻辑主键
    */
    ADB_LOGIC_KEY_AND_ADB_UPDATE;
}
