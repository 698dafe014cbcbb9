/*
 * Tests four helpers: SinatureUtil's AES sign and unsign, the refresh of cached app features by
 * UpdateAllAppFeaturesTask, RobertCacheMrg's per-tenant access token cache, and the LocationConst
 * codes. Only the refresh test touches the database, through the user and business app tables.
 */
package kd.bos.sysint.servicehelper;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Timestamp;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.sysint.cache.AppFeaturesCache;
import kd.bos.sysint.servicehelper.cache.RobertCacheMrg;
import kd.bos.sysint.servicehelper.constant.LocationConst;

class ServiceHelperTest {
	@Test
	void signAndUnsign() {
		// The TreeMap sorts the keys, so the values are joined a then b, giving the expected text.
		TreeMap<Object, Object> values = new TreeMap<>(Map.of("b", "two", "a", "one"));
		String cipher = SinatureUtil.aesSign(values, "token");
		assertNotEquals("one\\ntwo", cipher);
		// Unsigning with the same token gives back the joined values.
		assertEquals("one\\ntwo", SinatureUtil.aesUnSign(new TreeMap<>(Map.of("k", cipher)), "token"));
		// Another token cannot decrypt it, so the text comes back as it is.
		assertEquals(cipher, SinatureUtil.aesUnSign(new TreeMap<>(Map.of("k", cipher)), "other"));
	}

	@Test
	void scheduledRefreshCachesNewerFeaturesThatUsersHaveNotSeen() {
		// Tenant 300 keeps these cache entries apart from those of the other test classes.
		RequestContext.get().setAccountId("300");
		DB.execute(DBRoute.basedata, "DELETE FROM T_BOS_USER");
		DB.execute(DBRoute.basedata, "DELETE FROM T_BOS_DEVPORTAL_BIZAPP");
		DB.execute(DBRoute.basedata, "INSERT INTO T_BOS_USER (FID) VALUES (11), (12), (13)");
		Timestamp january = Timestamp.valueOf("2024-01-10 00:00:00");
		Timestamp may = Timestamp.valueOf("2024-05-01 00:00:00");
		Timestamp june = Timestamp.valueOf("2024-06-15 00:00:00");
		// gl (May) has nothing cached, so it counts as older. hr (June) is newer than its cached
		// January. fi (January) equals its cached time and is not after it, so it keeps "cached".
		DB.execute(DBRoute.basedata, "INSERT INTO T_BOS_DEVPORTAL_BIZAPP (FID, FNUMBER, FFEATURES, FFEATURETIME) VALUES "
				+ "('a', 'gl', 'new ledger', ?), ('b', 'hr', 'new payroll', ?), ('c', 'fi', 'unchanged', ?)", may, june, january);
		AppFeaturesCache cache = new AppFeaturesCache();
		cache.updateAppFeature("hr", Map.of("updateTime", String.valueOf(january.getTime()), "features", "January"));
		cache.updateAppFeature("fi", Map.of("updateTime", String.valueOf(january.getTime()), "features", "cached"));
		// User 12 saw hr's January features; the June refresh is after that, so user 12's flag is
		// true again.
		cache.updateUserAppFeatureFlag(12L, "hr", false, january);

		new UpdateAllAppFeaturesTask().execute(RequestContext.get(), Map.of());

		assertEquals("new ledger", cache.getAppFeatrue("gl").get("features"));
		assertEquals(may.getTime(), cache.getAppFeatureLastUpdateTime("gl").getTime());
		assertEquals("new payroll", cache.getAppFeatrue("hr").get("features"));
		assertEquals(june.getTime(), cache.getAppFeatureLastUpdateTime("hr").getTime());
		assertEquals("cached", cache.getAppFeatrue("fi").get("features"));
		for (long user : new long[] { 11, 12, 13 }) {
			assertTrue(cache.getUserAppFeatureFlag(user, "gl") && cache.getUserAppFeatureFlag(user, "hr"), "user " + user);
		}
		// A seen time equal to the feature time (June) clears the flag.
		cache.updateUserAppFeatureFlag(12L, "hr", false, june);
		assertFalse(cache.getUserAppFeatureFlag(12L, "hr"));
	}

	@Test
	void robotTokenCache() {
		RequestContext.get().setAccountId("300");
		// The type is a fixed prefix followed by the tenant id.
		String type = RobertCacheMrg.getType4AccessToken();
		assertEquals("BS_ROBERT_ACCESS_TOKEN_300", type);
		RobertCacheMrg.putCache(type, "k1", "v1");
		RobertCacheMrg.putCache(type, Map.of("k2", "v2", "x", "v3"));
		// loaded stores the marker that isLoaded accepts and isData rejects.
		RobertCacheMrg.loaded(type, "k3");
		assertEquals("v1", RobertCacheMrg.getCache(type, "k1"));
		assertTrue(RobertCacheMrg.isLoaded(RobertCacheMrg.getCache(type, "k3")));
		assertFalse(RobertCacheMrg.isData(RobertCacheMrg.getCache(type, "k3")));
		assertTrue(RobertCacheMrg.isData("v1"));
		// The prefix "k" removes k1, k2 and k3 and keeps x.
		RobertCacheMrg.clearCacheWithPrefix(type, "k");
		assertEquals(Map.of("x", "v3"), RobertCacheMrg.getCache(type));
		RobertCacheMrg.clearAllCache();
		assertTrue(RobertCacheMrg.getCache(type).isEmpty());

		// An empty account id is treated like a missing tenant and throws.
		RequestContext.get().setAccountId("");
		assertEquals("当前租户为空.", assertThrows(RuntimeException.class, RobertCacheMrg::getType4AccessToken).getMessage());
	}

	@Test
	void helpLocations() {
		assertEquals("search pageHelp appHelp", LocationConst.SEARCH.code() + " " + LocationConst.PAGE_HELP.code() + " "
				+ LocationConst.APP_HELP.code());
	}
}
