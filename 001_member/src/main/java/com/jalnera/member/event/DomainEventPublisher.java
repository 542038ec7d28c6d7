/*
 * Posts domain events to two shared static Guava buses: publish and publishSync deliver on the
 * caller's thread, publishAsync on pooled threads, and subscribers receive only events from the
 * bus they registered with.
 */
package com.jalnera.member.event;

import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.EventBus;

import java.util.concurrent.Executors;

/**
 *  领域事件发布者
 */
public class DomainEventPublisher {

    public static EventBus syncEventBus = new EventBus();

    /**
     * The cached pool creates threads as needed and reuses idle ones.
     */
    public static AsyncEventBus asyncEventBus = new AsyncEventBus(Executors.newCachedThreadPool());

    /**
     * 发布普通领域事件(同步)
     */
    public static void publish(DomainEvent event) {
        syncEventBus.post(event);
    }

    /**
     * 同步发布领域事件
     */
    public static void publishSync(DomainEvent event) {
        syncEventBus.post(event);
    }

    /**
     * 异步发布领域事件
     */
    public static void publishAsync(DomainEvent event) {
        asyncEventBus.post(event);
    }

}
