// Stand-in for the platform's DataSet: the rows of a query, read at once.
package kd.bos.algo;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSet implements Iterable<Row> {
	private final List<Row> rows = new ArrayList<>();

	public DataSet(ResultSet rs) throws SQLException {
		ResultSetMetaData meta = rs.getMetaData();
		while (rs.next()) {
			Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			for (int i = meta.getColumnCount(); i >= 1; i--) {
				// Read backwards so that the first of two equal labels wins.
				values.put(meta.getColumnLabel(i), rs.getObject(i));
			}
			rows.add(new Row(values));
		}
	}

	public Iterator<Row> iterator() {
		return rows.iterator();
	}

	public void close() {
	}
}
