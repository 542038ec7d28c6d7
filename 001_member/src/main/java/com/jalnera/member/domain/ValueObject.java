package com.jalnera.member.domain;

import com.jalnera.member.validator.Assertion;

import java.io.Serializable;

/**
 * ValueObject(值对象)基类
 */
public class ValueObject extends Assertion implements Serializable {


}
