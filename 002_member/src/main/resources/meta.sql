-- 表元数据: MetaManager 按 table_name 关联查询
CREATE TABLE IF NOT EXISTS meta_table (
    id         BIGINT AUTO_INCREMENT PRIMARY KEY,
    table_name VARCHAR(128) NOT NULL UNIQUE
);

CREATE TABLE IF NOT EXISTS meta_column (
    id               BIGINT AUTO_INCREMENT PRIMARY KEY,
    meta_table_id    BIGINT       NOT NULL,
    column_name      VARCHAR(128) NOT NULL,
    column_type      VARCHAR(64)  NOT NULL,
    is_primary_logic CHAR(1)      NOT NULL DEFAULT 'N',
    is_primary_phy   CHAR(1)      NOT NULL DEFAULT 'N',
    FOREIGN KEY (meta_table_id) REFERENCES meta_table (id)
);
