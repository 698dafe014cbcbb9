// Stand-in for the platform's DBRoute: every route leads to the one in-memory database.
package kd.bos.db;

public class DBRoute {
	public static final DBRoute basedata = new DBRoute("basedata");
	private final String routeKey;

	private DBRoute(String routeKey) {
		this.routeKey = routeKey;
	}

	public static DBRoute of(String routeKey) {
		return new DBRoute(routeKey);
	}

	public String getRouteKey() {
		return routeKey;
	}
}
