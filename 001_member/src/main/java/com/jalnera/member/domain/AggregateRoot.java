package com.jalnera.member.domain;

/**
 * 聚合根领域模型基类
 */
public class AggregateRoot extends Entity {
}
