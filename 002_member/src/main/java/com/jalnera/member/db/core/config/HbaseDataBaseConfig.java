/*
 * Creates the HBase client connection on the first call, configured only with the ZooKeeper quorum
 * from db.properties, and returns the same connection afterwards. Synchronisation makes concurrent
 * first calls share one connection. A failed attempt leaves the field null, so the next call tries
 * again.
 */
package com.jalnera.member.db.core.config;

import com.jalnera.member.exception.DaoException;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.HConstants;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.ConnectionFactory;

/**
 * HBase配置: 连接只建立一次, 之后复用
 */
public class HbaseDataBaseConfig {

    private Connection connection;

    public synchronized Connection getConnection() {
        if (connection == null) {
            Configuration conf = HBaseConfiguration.create();
            // The property key is HBase's own quorum constant, so db.properties must use that
            // exact key.
            conf.set(HConstants.ZOOKEEPER_QUORUM, DataBaseConfig.SETTINGS.getProperty(HConstants.ZOOKEEPER_QUORUM));
            try {
                connection = ConnectionFactory.createConnection(conf);
            } catch (IOException e) {
                throw new DaoException("HBase连接失败", e);
            }
        }
        return connection;
    }
}
