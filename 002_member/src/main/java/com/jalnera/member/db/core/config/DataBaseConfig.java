/*
 * Builds one Hikari pool per logical database the first time it is requested, reading <name>.url,
 * <name>.username and <name>.password. These come from the db.properties resource, which is loaded
 * once when the class initialises. getDataSource is synchronized, so concurrent first calls create
 * only one pool.
 */
package com.jalnera.member.db.core.config;

import com.zaxxer.hikari.HikariDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import javax.sql.DataSource;

/**
 * 数据库配置: 按库名读取 db.properties 中的 url/username/password, 建立连接池
 */
public class DataBaseConfig {

    /**
     * Package-visible so that HbaseDataBaseConfig reads its quorum setting from the same loaded
     * file.
     */
    static final Properties SETTINGS = new Properties();

    static {
        // A read error here fails class initialisation, after which no DataBaseConfig can be used.
        try (InputStream in = DataBaseConfig.class.getResourceAsStream("/db.properties")) {
            SETTINGS.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private final String name;

    private HikariDataSource dataSource;

    /**
     * The constructor is package-private, so only the per-database holders in this package create
     * instances.
     */
    DataBaseConfig(String name) {
        this.name = name;
    }

    public synchronized DataSource getDataSource() {
        if (dataSource == null) {
            dataSource = new HikariDataSource();
            dataSource.setJdbcUrl(SETTINGS.getProperty(name + ".url"));
            dataSource.setUsername(SETTINGS.getProperty(name + ".username"));
            dataSource.setPassword(SETTINGS.getProperty(name + ".password"));
        }
        return dataSource;
    }
}
