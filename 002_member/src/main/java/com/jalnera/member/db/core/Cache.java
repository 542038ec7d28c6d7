package com.jalnera.member.db.core;

/**
 * cache高速缓冲存储器
 *
 * @param <A>
 * @param <V>
 */
public interface Cache<A, V> {

    /**
     * 根据输入和表名到MetaManager查询出结果
     *
     * @param tableName
     * @return
     * @throws Exception
     */
    V getMetaData(A tableName) throws Exception;

}
