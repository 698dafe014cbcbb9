// Stand-in for the platform's DB: one in-memory H2 database per JVM, made on first use from the
// platform's DDL file and then each part's schema.sql. SQL is run as it is given.
package kd.bos.db;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import kd.bos.algo.DataSet;

/**
 * Every route and algoKey is ignored here, so all SQL runs as given on the one shared H2
 * connection, one statement at a time; the platform runs a statement on the database its route
 * names.
 */
public class DB {
	public static final String[] PARTS = { "001_ext", "002_sysint", "003_formplugin", "004_servicehelper" };
	private static Connection connection;

	/** The shared connection, for the stand-in's own ORM and metadata. */
	public static synchronized Connection getConnection() {
		if (connection == null) {
			try {
				Connection c = DriverManager.getConnection("jdbc:h2:mem:platform;DB_CLOSE_DELAY=-1", "sa", "");
				runScript(c, "platform.sql");
				for (String part : PARTS) {
					runScript(c, "parts/" + part + "/schema.sql");
				}
				connection = c;
			} catch (SQLException | IOException e) {
				throw new IllegalStateException("Cannot open the database", e);
			}
		}
		return connection;
	}

	private static void runScript(Connection c, String resource) throws IOException, SQLException {
		try (InputStream in = DB.class.getClassLoader().getResourceAsStream(resource)) {
			if (in == null) {
				return;
			}
			String script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			try (Statement st = c.createStatement()) {
				for (String sql : script.split(";")) {
					if (!sql.isBlank()) {
						st.execute(sql);
					}
				}
			}
		}
	}

	private static PreparedStatement prepare(String sql, Object[] params) throws SQLException {
		PreparedStatement ps = getConnection().prepareStatement(sql);
		for (int i = 0; params != null && i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}

	public static synchronized <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
		try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
			return handler.handle(rs);
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage() + ": " + sql, e);
		}
	}

	public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
		return query(route, sql, params, DataSet::new);
	}

	public static synchronized int execute(DBRoute route, String sql, Object... params) {
		try (PreparedStatement ps = prepare(sql, params)) {
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage() + ": " + sql, e);
		}
	}
}
