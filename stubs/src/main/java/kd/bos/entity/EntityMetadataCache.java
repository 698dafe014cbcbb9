// Stand-in for the platform's EntityMetadataCache: an entity's type is read from its table
// T_<NUMBER>. FNUMBER is the property number, FID the primary key id, and a FOREIGN KEY column
// FXXXID the reference property xxx to the entity of the table it points at.
package kd.bos.entity;

import java.math.BigDecimal;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;

public class EntityMetadataCache {
	private static final Map<String, DynamicObjectType> TYPES = new ConcurrentHashMap<>();

	public static DynamicObjectType getDataEntityType(String entityNumber) {
		return TYPES.computeIfAbsent(entityNumber.toLowerCase(), EntityMetadataCache::read);
	}

	private static DynamicObjectType read(String entityNumber) {
		String table = "T_" + entityNumber.toUpperCase();
		synchronized (DB.class) {
			try {
				DatabaseMetaData meta = DB.getConnection().getMetaData();
				Set<String> keys = new HashSet<>();
				try (ResultSet rs = meta.getPrimaryKeys(null, "PUBLIC", table)) {
					while (rs.next()) {
						keys.add(rs.getString("COLUMN_NAME"));
					}
				}
				Map<String, String> refs = new HashMap<>();
				try (ResultSet rs = meta.getImportedKeys(null, "PUBLIC", table)) {
					while (rs.next()) {
						refs.put(rs.getString("FKCOLUMN_NAME"), rs.getString("PKTABLE_NAME").substring(2).toLowerCase());
					}
				}
				DynamicObjectType type = null;
				try (ResultSet rs = meta.getColumns(null, "PUBLIC", table.replace("_", meta.getSearchStringEscape() + "_"), null)) {
					while (rs.next()) {
						if (type == null) {
							type = new DynamicObjectType(entityNumber, table);
						}
						String column = rs.getString("COLUMN_NAME");
						String name = column.startsWith("F") ? column.substring(1).toLowerCase() : column.toLowerCase();
						String ref = refs.get(column);
						if (ref != null && name.endsWith("id")) {
							name = name.substring(0, name.length() - 2);
						}
						boolean pk = keys.isEmpty() ? "FID".equals(column) : keys.contains(column);
						DynamicProperty property = new DynamicProperty(name, column, ref);
						if (!pk && ref == null) {
							property.setDefaultValue(zero(rs.getInt("DATA_TYPE")));
						}
						type.addProperty(property, pk);
					}
				}
				return type == null ? new DynamicObjectType(entityNumber, null) : type;
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** A new record's integer and decimal properties start at 0. */
	private static Object zero(int sqlType) {
		switch (sqlType) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return 0;
		case Types.BIGINT:
			return 0L;
		case Types.DECIMAL:
		case Types.NUMERIC:
			return BigDecimal.ZERO;
		default:
			return null;
		}
	}
}
