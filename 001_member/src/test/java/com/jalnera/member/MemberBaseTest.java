/*
 * Checks three shared building blocks: the codes a ServiceException carries, the thread on which
 * DomainEventPublisher delivers events through its sync and async buses, and the argument checks a
 * ValueObject subclass runs in its constructor. Each test builds its own fixtures. The publisher
 * test registers listeners on the static buses, and nothing here unregisters them, so they stay
 * registered for the rest of the run.
 */
package com.jalnera.member;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.eventbus.Subscribe;
import com.jalnera.member.domain.ValueObject;
import com.jalnera.member.event.DomainEvent;
import com.jalnera.member.event.DomainEventPublisher;
import com.jalnera.member.exception.ServiceException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class MemberBaseTest {

    /**
     * An empty event type, used only as a payload to route to the test subscribers.
     */
    static class MemberRegistered implements DomainEvent {
    }

    /**
     * A minimal value object whose constructor runs hasText and then isTrue. An empty string fails
     * the first check, and a string without '@' fails the second.
     */
    static class Email extends ValueObject {
        Email(String value) {
            hasText(value, "邮箱不能为空");
            isTrue(value.contains("@"), "邮箱格式错误");
        }
    }

    @Test
    void serviceExceptionCarriesCodes() {
        ServiceException full = new ServiceException(3, 40001, "会员不存在");
        assertEquals(3, full.getCode());
        assertEquals(40001, full.getErrorCode());
        assertEquals("会员不存在", full.getErrorMsg());
        // The two-argument constructor is expected to set code to 2, with the given error code and
        // message.
        ServiceException partial = new ServiceException(40002, "余额不足");
        assertEquals(2, partial.getCode());
        assertEquals(40002, partial.getErrorCode());
    }

    @Test
    void publisherDeliversSyncBeforeReturningAndAsyncOnPoolThread() throws InterruptedException {
        List<Thread> syncThreads = new CopyOnWriteArrayList<>();
        DomainEventPublisher.syncEventBus.register(new Object() {
            @Subscribe
            public void on(MemberRegistered event) {
                syncThreads.add(Thread.currentThread());
            }
        });
        // publish and publishSync are both expected to run the subscriber on the calling thread
        // before they return, so both entries exist right after these calls without any waiting.
        DomainEventPublisher.publish(new MemberRegistered());
        DomainEventPublisher.publishSync(new MemberRegistered());
        assertEquals(List.of(Thread.currentThread(), Thread.currentThread()), syncThreads);

        // A pool thread writes this list and the test thread reads it, so it is a thread-safe
        // list.
        List<Thread> asyncThreads = new CopyOnWriteArrayList<>();
        // The latch lets the test wait for the pool thread for at most five seconds instead of
        // sleeping.
        CountDownLatch delivered = new CountDownLatch(1);
        DomainEventPublisher.asyncEventBus.register(new Object() {
            @Subscribe
            public void on(MemberRegistered event) {
                asyncThreads.add(Thread.currentThread());
                delivered.countDown();
            }
        });
        DomainEventPublisher.publishAsync(new MemberRegistered());
        assertTrue(delivered.await(5, TimeUnit.SECONDS));
        assertNotEquals(Thread.currentThread(), asyncThreads.get(0));
        // The async publish must not reach the sync subscriber, so that subscriber's count stays
        // at two.
        assertEquals(2, syncThreads.size());
    }

    @Test
    void valueObjectAssertionsRejectBrokenRules() {
        assertDoesNotThrow(() -> new Email("a@b.cn"));
        assertThrows(IllegalArgumentException.class, () -> new Email(""));
        assertThrows(IllegalArgumentException.class, () -> new Email("ab.cn"));
    }
}
