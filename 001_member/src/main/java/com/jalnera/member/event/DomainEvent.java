package com.jalnera.member.event;

/**
 * 领域事件标记接口
 */
public interface DomainEvent {

}
