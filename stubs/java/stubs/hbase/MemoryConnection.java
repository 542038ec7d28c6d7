/*
 * Gives HBase client code an in-memory Connection whose tables wrap the shared TABLES map, with
 * each table's reads and writes locking on its row map.
 */
package stubs.hbase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.NavigableSet;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.Cell;
import org.apache.hadoop.hbase.CellUtil;
import org.apache.hadoop.hbase.KeyValue;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Admin;
import org.apache.hadoop.hbase.client.BufferedMutator;
import org.apache.hadoop.hbase.client.BufferedMutatorParams;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.Delete;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.RegionLocator;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.client.Table;
import org.apache.hadoop.hbase.client.TableBuilder;
import org.apache.hadoop.hbase.client.TableDescriptor;
import org.apache.hadoop.hbase.client.metrics.ScanMetrics;
import org.apache.hadoop.hbase.security.User;
import org.apache.hadoop.hbase.util.Bytes;

/**
 * STAND-IN, not HBase: an in-memory HBase connection for tests and the README example, since no
 * HBase server can run here. stubs/resources/hbase-site.xml makes ConnectionFactory create it.
 * Cells live in sorted maps (row, family, qualifier -> value, one version) shared by every
 * connection in the JVM. Only put, delete of a column or a row, get and scan are done; every
 * other member throws UnsupportedOperationException.
 */
public class MemoryConnection implements Connection {

    private static final Map<TableName, NavigableMap<byte[], NavigableMap<byte[], NavigableMap<byte[], byte[]>>>> TABLES =
            new ConcurrentHashMap<>();

    private final Configuration conf;

    private boolean closed;

    /**
     * The pool, user and attributes are ignored.
     */
    public MemoryConnection(Configuration conf, ExecutorService pool, User user, Map<String, byte[]> attributes) {
        this.conf = conf;
    }

    @Override
    public Configuration getConfiguration() {
        return conf;
    }

    @Override
    public TableBuilder getTableBuilder(TableName tableName, ExecutorService pool) {
        // A table that was never created is made on first use, unlike HBase, where working with a
        // missing table fails with TableNotFoundException.
        MemoryTable table = new MemoryTable(tableName,
                TABLES.computeIfAbsent(tableName, name -> new TreeMap<>(Bytes.BYTES_COMPARATOR)));
        return new TableBuilder() {
            @Override
            public Table build() {
                return table;
            }

            @Override
            public TableBuilder setOperationTimeout(int timeout) {
                throw new UnsupportedOperationException();
            }

            @Override
            public TableBuilder setRpcTimeout(int timeout) {
                throw new UnsupportedOperationException();
            }

            @Override
            public TableBuilder setReadRpcTimeout(int timeout) {
                throw new UnsupportedOperationException();
            }

            @Override
            public TableBuilder setWriteRpcTimeout(int timeout) {
                throw new UnsupportedOperationException();
            }

            @Override
            public TableBuilder setRequestAttribute(String key, byte[] value) {
                throw new UnsupportedOperationException();
            }
        };
    }

    @Override
    public void close() {
        closed = true;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public BufferedMutator getBufferedMutator(TableName tableName) {
        throw new UnsupportedOperationException();
    }

    @Override
    public BufferedMutator getBufferedMutator(BufferedMutatorParams params) {
        throw new UnsupportedOperationException();
    }

    @Override
    public RegionLocator getRegionLocator(TableName tableName) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clearRegionLocationCache() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Admin getAdmin() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void abort(String why, Throwable e) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isAborted() {
        throw new UnsupportedOperationException();
    }

    private class MemoryTable implements Table {

        private final TableName name;

        private final NavigableMap<byte[], NavigableMap<byte[], NavigableMap<byte[], byte[]>>> rows;

        MemoryTable(TableName name, NavigableMap<byte[], NavigableMap<byte[], NavigableMap<byte[], byte[]>>> rows) {
            this.name = name;
            this.rows = rows;
        }

        @Override
        public void put(Put put) {
            synchronized (rows) {
                NavigableMap<byte[], NavigableMap<byte[], byte[]>> families =
                        rows.computeIfAbsent(put.getRow(), row -> new TreeMap<>(Bytes.BYTES_COMPARATOR));
                for (List<Cell> cells : put.getFamilyCellMap().values()) {
                    for (Cell cell : cells) {
                        families.computeIfAbsent(CellUtil.cloneFamily(cell), family -> new TreeMap<>(Bytes.BYTES_COMPARATOR))
                                .put(CellUtil.cloneQualifier(cell), CellUtil.cloneValue(cell));
                    }
                }
            }
        }

        /**
         * No cells deletes the row; otherwise each cell deletes its column.
         */
        @Override
        public void delete(Delete delete) {
            synchronized (rows) {
                NavigableMap<byte[], NavigableMap<byte[], byte[]>> families = rows.get(delete.getRow());
                if (families == null || delete.getFamilyCellMap().isEmpty()) {
                    rows.remove(delete.getRow());
                    return;
                }
                for (List<Cell> cells : delete.getFamilyCellMap().values()) {
                    for (Cell cell : cells) {
                        // A family delete (Delete.addFamily) carries a cell with an empty
                        // qualifier, so here it removes only that column, unlike HBase, which
                        // removes the whole family.
                        NavigableMap<byte[], byte[]> columns = families.get(CellUtil.cloneFamily(cell));
                        if (columns != null) {
                            columns.remove(CellUtil.cloneQualifier(cell));
                            if (columns.isEmpty()) {
                                families.remove(CellUtil.cloneFamily(cell));
                            }
                        }
                    }
                }
                if (families.isEmpty()) {
                    rows.remove(delete.getRow());
                }
            }
        }

        @Override
        public Result get(Get get) {
            synchronized (rows) {
                // Filters, time ranges and version limits on the Get are ignored, unlike HBase.
                return result(get.getRow(), rows.get(get.getRow()), get.getFamilyMap());
            }
        }

        @Override
        public ResultScanner getScanner(Scan scan) {
            List<Result> results = new ArrayList<>();
            synchronized (rows) {
                NavigableMap<byte[], NavigableMap<byte[], NavigableMap<byte[], byte[]>>> range = rows;
                // Only the start and stop rows of the Scan are applied; filters, limits, reversed
                // order and time ranges are ignored, unlike HBase.
                if (scan.getStartRow().length > 0) {
                    range = range.tailMap(scan.getStartRow(), scan.includeStartRow());
                }
                if (scan.getStopRow().length > 0) {
                    range = range.headMap(scan.getStopRow(), scan.includeStopRow());
                }
                range.forEach((row, families) -> results.add(result(row, families, scan.getFamilyMap())));
            }
            Iterator<Result> iterator = results.iterator();
            return new ResultScanner() {
                @Override
                public Result next() {
                    return iterator.hasNext() ? iterator.next() : null;
                }

                @Override
                public void close() {
                }

                @Override
                public boolean renewLease() {
                    throw new UnsupportedOperationException();
                }

                @Override
                public ScanMetrics getScanMetrics() {
                    throw new UnsupportedOperationException();
                }
            };
        }

        /**
         * The row's cells in sorted order, limited to the asked families and qualifiers (none asked: all).
         */
        private Result result(byte[] row, NavigableMap<byte[], NavigableMap<byte[], byte[]>> families,
                              Map<byte[], NavigableSet<byte[]>> asked) {
            List<Cell> cells = new ArrayList<>();
            if (families != null) {
                families.forEach((family, columns) -> columns.forEach((qualifier, value) -> {
                    NavigableSet<byte[]> qualifiers = asked.get(family);
                    if (asked.isEmpty() || asked.containsKey(family) && (qualifiers == null || qualifiers.contains(qualifier))) {
                        cells.add(new KeyValue(row, family, qualifier, value));
                    }
                }));
            }
            return Result.create(cells);
        }

        @Override
        public TableName getName() {
            return name;
        }

        @Override
        public Configuration getConfiguration() {
            return conf;
        }

        @Override
        public void close() {
        }

        @Override
        public TableDescriptor getDescriptor() throws IOException {
            throw new UnsupportedOperationException();
        }

        @Override
        public RegionLocator getRegionLocator() throws IOException {
            throw new UnsupportedOperationException();
        }
    }
}
