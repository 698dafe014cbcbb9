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
import kd.bos.sysint.cache.AppFeaturesCacheMrg;
import kd.bos.sysint.servicehelper.cache.RobertCacheMrg;
import kd.bos.sysint.servicehelper.constant.LocationConst;

class ServiceHelperTest {
	@Test
	void signAndUnsign() {
		TreeMap<Object, Object> values = new TreeMap<>(Map.of("b", "two", "a", "one"));
		String cipher = SinatureUtil.aesSign(values, "token");
		assertNotEquals("one\\ntwo", cipher);
		assertEquals("one\\ntwo", SinatureUtil.aesUnSign(new TreeMap<>(Map.of("k", cipher)), "token"));
		// Another token cannot decrypt it, so the text comes back as it is.
		assertEquals(cipher, SinatureUtil.aesUnSign(new TreeMap<>(Map.of("k", cipher)), "other"));
	}

	@Test
	void scheduledRefreshUpdatesChangedAppsAndFlagsUsers() {
		RequestContext.get().setAccountId("300");
		DB.execute(DBRoute.basedata, "DELETE FROM T_BOS_USER");
		DB.execute(DBRoute.basedata, "DELETE FROM T_BOS_DEVPORTAL_BIZAPP");
		DB.execute(DBRoute.basedata, "INSERT INTO T_BOS_USER (FID) VALUES (1), (2)");
		DB.execute(DBRoute.basedata, "INSERT INTO T_BOS_DEVPORTAL_BIZAPP (FID, FNUMBER, FFEATURES, FFEATURETIME) VALUES "
				+ "('a', 'fi', 'new ledger', ?), ('b', 'hr', 'old', ?)", new Timestamp(5000), new Timestamp(1000));
		AppFeaturesCache cache = new AppFeaturesCache();
		cache.updateAppFeature("hr", Map.of("updateTime", "1000", "features", "cached"));

		new UpdateAllAppFeaturesTask().execute(RequestContext.get(), Map.of());

		assertEquals("new ledger", cache.getAppFeatrue("fi").get("features"));
		assertEquals(5000L, cache.getAppFeatureLastUpdateTime("fi").getTime());
		String users = AppFeaturesCacheMrg.getType4UserAppFeatures();
		assertEquals("{\"flag\":\"true\"}", AppFeaturesCacheMrg.getCache(users, "2fi"));
		assertEquals("cached", cache.getAppFeatrue("hr").get("features"));
		assertNull(AppFeaturesCacheMrg.getCache(users, "1hr"));
	}

	@Test
	void robotTokenCache() {
		RequestContext.get().setAccountId("300");
		String type = RobertCacheMrg.getType4AccessToken();
		assertEquals("BS_ROBERT_ACCESS_TOKEN_300", type);
		RobertCacheMrg.putCache(type, "k1", "v1");
		RobertCacheMrg.putCache(type, Map.of("k2", "v2", "x", "v3"));
		RobertCacheMrg.loaded(type, "k3");
		assertEquals("v1", RobertCacheMrg.getCache(type, "k1"));
		assertTrue(RobertCacheMrg.isLoaded(RobertCacheMrg.getCache(type, "k3")));
		assertFalse(RobertCacheMrg.isData(RobertCacheMrg.getCache(type, "k3")));
		assertTrue(RobertCacheMrg.isData("v1"));
		RobertCacheMrg.clearCacheWithPrefix(type, "k");
		assertEquals(Map.of("x", "v3"), RobertCacheMrg.getCache(type));
		RobertCacheMrg.clearAllCache();
		assertTrue(RobertCacheMrg.getCache(type).isEmpty());

		RequestContext.get().setAccountId("");
		assertEquals("当前租户为空.", assertThrows(RuntimeException.class, RobertCacheMrg::getType4AccessToken).getMessage());
	}

	@Test
	void helpLocations() {
		assertEquals("search pageHelp appHelp", LocationConst.SEARCH.code() + " " + LocationConst.PAGE_HELP.code() + " "
				+ LocationConst.APP_HELP.code());
	}
}
