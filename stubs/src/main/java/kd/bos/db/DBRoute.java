// Stand-in for the platform's DBRoute: every route leads to the one in-memory database.
package kd.bos.db;

public class DBRoute {
	public static final DBRoute basedata = new DBRoute();

	public static DBRoute of(String routeKey) {
		return basedata;
	}
}
