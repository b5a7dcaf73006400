package com.vellelia.yes.mid.schema.maintance;

import com.vellelia.distro.tech.bootsupport.starter.host.DataTypes;
import com.vellelia.yes.mid.schema.DataObjectSchemaProvider;
import com.vellelia.yigo.meta.dataobject.MetaColumn;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.mid.connection.IDBManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for the host platform: creates the tables of a data object that the database lacks
 * (primary key OID, or the table's PrimaryKey column) and adds the columns an existing table
 * lacks. Names keep their case, quoted.
 */
public class DBMaintanceFactory {
    private static final DBMaintanceFactory INSTANCE = new DBMaintanceFactory();

    public static DBMaintanceFactory getInstance() {
        return INSTANCE;
    }

    public void maintance(DataObjectSchemaProvider provider, IDBManager dbManager) throws Throwable {
        Connection connection = dbManager.getConnection();
        String q = connection.getMetaData().getIdentifierQuoteString().trim();
        for (MetaTable table : provider.getDataObject().getTableCollection()) {
            Set<String> existing = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            try (ResultSet rs = connection.getMetaData().getColumns(null, null, table.getKey(), null)) {
                while (rs.next()) {
                    existing.add(rs.getString("COLUMN_NAME"));
                }
            }
            List<String> columns = new ArrayList<>();
            for (MetaColumn column : table) {
                if (!existing.contains(column.getDBColumnName())) {
                    columns.add(q + column.getDBColumnName() + q + " " + DataTypes.sqlType(column.getDataType(), column.getLength()));
                }
            }
            if (existing.isEmpty()) {
                dbManager.execPrepareUpdate("CREATE TABLE " + q + table.getKey() + q + " (" + String.join(", ", columns)
                        + ", PRIMARY KEY (" + q + table.getPrimaryKey() + q + "))");
            } else {
                for (String column : columns) {
                    dbManager.execPrepareUpdate("ALTER TABLE " + q + table.getKey() + q + " ADD COLUMN " + column);
                }
            }
        }
        dbManager.commit();
    }
}
