package com.jalnera.member.validator;

import org.springframework.util.Assert;

/**
 *  断言类-用于业务规则检查
 *
 * 断言失败时抛出IllegalArgumentException异常
 *
 */
public class Assertion extends Assert {

    /**
     * 仅允许子类实例化
     */
    protected Assertion() {
    }
}
