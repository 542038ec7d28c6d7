package com.jalnera.member.db.core;

import com.jalnera.member.db.adb.AdbJsonBaseDataManager;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 可用来缓存记忆的容器,多线程任务工具
 * 缓存对象+缓存的缓存时间
 * @param <A>
 * @param <V>
 */
public class Memoizer<A, V> implements Cache<A, V> {

    /**
     * 缓存执行器 每个缓存项1小时后清除
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private  static Logger logger = LoggerFactory.getLogger(AdbJsonBaseDataManager.class.getName());

    /**
     * map缓存
     */
    private final ConcurrentMap<A, Future<V>> cache = new ConcurrentHashMap<A, Future<V>>();
    /**
     * delegate 代表
     */
    private final Cache<A, V> delegate;

    public Memoizer(Cache<A, V> delegate) {
        this.delegate = delegate;
    }

    @Override
    public V getMetaData(final A key) throws Exception {
        while (true) {
            //获取缓存的任务
            Future<V> f = cache.get(key);
            //task不存在
            if (f == null) {
                //callable为执行体
                Callable<V> callable = new Callable<V>() {
                    @Override
                    public V call() throws Exception {
                        //实际调用delegate
                        return delegate.getMetaData(key);
                    }
                };

                FutureTask<V> ft = new FutureTask<V>(callable);
                // put reads this as hours, so an entry is dropped one hour after it is stored.
                long timeOut = 1L;
                //如果有试图重复添加相同任务,则会返回当前task
                f = put(key, ft,timeOut);
                //此处为加入单项任务
                if (f == null) {
                    // This thread won putIfAbsent, so it runs the load itself. Threads that lost
                    // block in f.get() until the load finishes.
                    f = ft;
                    //在当前线程执行
                    ft.run();
                }
            }
            //返回运算结果或者返回错误(异常)信息
            try {
                // Anywhere, a call to the Future's get method will
                // lock the calling thread until the result is
                // available; but Memoizer's caller does not have to
                // wait unless the result is needed
                return f.get();
            } catch (CancellationException e) {
                // The entry is removed only if the key still maps to this cancelled task; the loop
                // then retries with a fresh load.
                cache.remove(key, f);
            } catch (ExecutionException e) {
                logger.error("缓存失败", e);
                // Drop the failed load so that the next call for the key loads again.
                cache.remove(key, f);
                throw e;
            }
        }
    }

    public Future<V> put(final A key, FutureTask<V> data,long expire){
        // This is scheduled even when putIfAbsent returns an existing task; it removes the entry
        // only while the key still maps to this task, so a newer entry stays.
        executor.schedule(new Runnable() {
            public void run() {
                cache.remove(key, data);
            }
        }, expire, TimeUnit.HOURS);
        return cache.putIfAbsent(key,data);
    }
}
