// Stand-in for the platform's ORM: loads and saves DynamicObjects in their entity's table.
package kd.bos.orm;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

/**
 * Builds SQL from QFilters over the entity type's table and column aliases, then reads the rows
 * back into DynamicObjects, loading each non-null reference value as a record through a further
 * getById. The query overloads ignore selectFields and load every property, unlike the platform's
 * ORM, which returns only the named fields.
 */
public class ORM {
	private static final AtomicLong IDS = new AtomicLong(1_000_000_000L);

	public static ORM create() {
		return new ORM();
	}

	public DynamicObjectType getDataEntityType(String entityName) {
		return EntityMetadataCache.getDataEntityType(entityName);
	}

	public DynamicObject getById(String entityName, Object pk) {
		DynamicObjectType type = getDataEntityType(entityName);
		QFilter[] filters = { new QFilter(type.getPrimaryKey().getName(), "=", pk) };
		DynamicObjectCollection rows = load(type, filters, null, 1);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys,
			int top) {
		return load(getDataEntityType(entityName), filters, orderBys, top);
	}

	public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys) {
		return query(entityName, selectFields, filters, orderBys, 0);
	}

	public DynamicObjectCollection query(String entityName, QFilter[] filters) {
		return query(entityName, "*", filters, null, 0);
	}

	/** The key is compared as text, so a key of another type is simply not found. */
	public boolean exists(String entityName, Object pk) {
		DynamicObjectType type = getDataEntityType(entityName);
		return DB.query(DBRoute.basedata, "SELECT 1 FROM " + type.getAlias() + " WHERE CAST("
				+ type.getPrimaryKey().getAlias() + " AS VARCHAR) = ?", new Object[] { String.valueOf(pk) }, rs -> rs.next());
	}

	public boolean exists(String entityName, QFilter[] filters) {
		return !load(getDataEntityType(entityName), filters, null, 1).isEmpty();
	}

	public DynamicObjectCollection getByFilter(String entityName, QFilter[] filters) {
		return load(getDataEntityType(entityName), filters, null, 0);
	}

	public void update(DynamicObject obj) {
		DynamicObjectType type = obj.getDataEntityType();
		List<String> sets = new ArrayList<>();
		List<Object> params = new ArrayList<>();
		for (DynamicProperty p : type.getProperties()) {
			sets.add(p.getAlias() + " = ?");
			params.add(QFilter.sqlValue(obj.get(p.getName())));
		}
		params.add(obj.getPkValue());
		DB.execute(DBRoute.basedata, "UPDATE " + type.getAlias() + " SET " + String.join(",", sets) + " WHERE "
				+ type.getPrimaryKey().getAlias() + " = ?", params.toArray());
	}

	public Object insert(DynamicObject obj) {
		DynamicObjectType type = obj.getDataEntityType();
		DynamicProperty pk = type.getPrimaryKey();
		if (pk != null && obj.getPkValue() == null) {
			obj.set(pk.getName(), IDS.incrementAndGet());
		}
		List<String> columns = new ArrayList<>();
		List<String> marks = new ArrayList<>();
		List<Object> params = new ArrayList<>();
		for (DynamicProperty p : type.getProperties()) {
			Object value = QFilter.sqlValue(obj.get(p.getName()));
			if (value != null) {
				columns.add(p.getAlias());
				marks.add("?");
				params.add(value);
			}
		}
		DB.execute(DBRoute.basedata, "INSERT INTO " + type.getAlias() + " (" + String.join(",", columns)
				+ ") VALUES (" + String.join(",", marks) + ")", params.toArray());
		return obj.getPkValue();
	}

	/** Reads the rows that match every filter; reference columns load their entity's record. */
	public static DynamicObjectCollection load(DynamicObjectType type, QFilter[] filters, String orderBy, int top) {
		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder("SELECT * FROM " + type.getAlias());
		String join = " WHERE ";
		for (int i = 0; filters != null && i < filters.length; i++) {
			if (filters[i] != null) {
				sql.append(join).append(filters[i].toSql(type, params));
				join = " AND ";
			}
		}
		if (orderBy != null && !orderBy.isBlank()) {
			List<String> orders = new ArrayList<>();
			for (String order : orderBy.trim().split("\\s*,\\s*")) {
				String[] parts = order.split("\\s+", 2);
				orders.add(QFilter.column(type, parts[0]) + (parts.length > 1 ? " " + parts[1] : ""));
			}
			sql.append(" ORDER BY ").append(String.join(",", orders));
		}
		if (top > 0) {
			sql.append(" LIMIT ").append(top);
		}
		List<Object[]> rows = DB.query(DBRoute.basedata, sql.toString(), params.toArray(), rs -> read(type, rs));
		DynamicObjectCollection result = new DynamicObjectCollection();
		ORM orm = create();
		for (Object[] row : rows) {
			DynamicObject obj = new DynamicObject(type);
			for (int i = 0; i < row.length; i++) {
				DynamicProperty p = type.getProperties().get(i);
				Object value = row[i];
				obj.set(p.getName(), value != null && p.getRefEntity() != null ? orm.getById(p.getRefEntity(), value) : value);
			}
			result.add(obj);
		}
		return result;
	}

	private static List<Object[]> read(DynamicObjectType type, ResultSet rs) throws java.sql.SQLException {
		List<Object[]> rows = new ArrayList<>();
		List<DynamicProperty> properties = type.getProperties();
		while (rs.next()) {
			Object[] row = new Object[properties.size()];
			for (int i = 0; i < row.length; i++) {
				row[i] = rs.getObject(properties.get(i).getAlias());
			}
			rows.add(row);
		}
		return rows;
	}
}
