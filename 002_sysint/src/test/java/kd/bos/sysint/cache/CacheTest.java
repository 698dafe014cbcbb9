/*
 * Tests the tenant-scoped caches behind SysIntegCache and AppFeaturesCache. Each test runs as
 * tenant 100. The tests check that an empty value is kept as a loaded marker, that another tenant
 * cannot see an entry, that entries can be cleared by prefix and by key, and that having no tenant
 * throws. They also check how an app's feature time drives each user's flag.
 */
package kd.bos.sysint.cache;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;

class CacheTest {
	@BeforeEach
	void tenant() {
		RequestContext.get().setAccountId("100");
	}

	@Test
	void externalDataCacheKeepsDataOrTheLoadedMarker() {
		SysIntegCache.updateExternalDataCache("bos_org", "O1", "{\"id\":\"e1\"}");
		// The empty value is kept as the DATA_LOADED marker, so a reader can tell a key that was
		// looked up and found empty (isLoaded true, isData false) from one never looked up (null,
		// isLoaded false).
		SysIntegCache.updateExternalDataCache("bos_org", "O2", "");
		assertEquals("{\"id\":\"e1\"}", SysIntegCache.getExternalData("bos_org", "O1"));
		String marker = SysIntegCache.getExternalData("bos_org", "O2");
		assertEquals(SysIntegCacheMrg.DATA_LOADED, marker);
		assertFalse(SysIntegCacheMrg.isData(marker));
		assertTrue(SysIntegCacheMrg.isLoaded(marker));
		assertTrue(SysIntegCacheMrg.isData("x"));
		assertFalse(SysIntegCacheMrg.isLoaded(null));

		// Account 200 gets null for tenant 100's key.
		RequestContext.get().setAccountId("200");
		assertNull(SysIntegCache.getExternalData("bos_org", "O1"));
		RequestContext.get().setAccountId("100");
	}

	@Test
	void prefixAndTypeClearing() {
		SysIntegCacheMrg.putCache("t", Map.of("a1", "1", "a2", "2", "b1", "3"));
		// The prefix "a" removes a1 and a2 and keeps b1.
		SysIntegCacheMrg.clearCacheWithPrefix("t", "a");
		assertEquals(Map.of("b1", "3"), SysIntegCacheMrg.getCache("t"));
		SysIntegCacheMrg.clearCache("t", "b1");
		assertTrue(SysIntegCacheMrg.getCache("t").isEmpty());
		AppFeaturesCacheMrg.putCache("t", "a1", "1");
		AppFeaturesCacheMrg.clearCacheWithPrefix("t", "a");
		assertNull(AppFeaturesCacheMrg.getCache("t", "a1"));
	}

	@Test
	void noTenantFails() {
		RequestContext.get().setAccountId(null);
		assertEquals("当前租户为空.", assertThrows(KDBizException.class, () -> SysIntegCacheMrg.getCache("t", "k")).getMessage());
		assertThrows(KDBizException.class, AppFeaturesCacheMrg::getType4AllAppFeatures);
	}

	@Test
	void appFeaturesAndUserFlags() {
		// Users 1 and 2 are the users that the batch updates below cover.
		DB.execute(DBRoute.basedata, "DELETE FROM T_BOS_USER");
		DB.execute(DBRoute.basedata, "INSERT INTO T_BOS_USER (FID) VALUES (1), (2)");
		AppFeaturesCache cache = new AppFeaturesCache();
		// With no feature cached there is no update time, and the user's flag is false.
		assertNull(cache.getAppFeatureLastUpdateTime("app"));
		assertFalse(cache.getUserAppFeatureFlag(1L, "app"));

		// updateTime is epoch milliseconds as text. Afterwards user 1, who has seen nothing, gets
		// flag true.
		cache.updateAppFeature("app", Map.of("updateTime", "1000", "text", "new"));
		assertEquals("new", cache.getAppFeatrue("app").get("text"));
		assertEquals(new Date(1000), cache.getAppFeatureLastUpdateTime("app"));
		assertTrue(cache.getUserAppFeatureFlag(1L, "app"));

		// A seen time of 1000, not before the feature's 1000, clears the flag; 999 is earlier, so
		// the flag is true again.
		cache.updateUserAppFeatureFlag(1L, "app", false, new Date(1000));
		assertFalse(cache.getUserAppFeatureFlag(1L, "app"));
		cache.updateUserAppFeatureFlag(1L, "app", false, new Date(999));
		assertTrue(cache.getUserAppFeatureFlag(1L, "app"));

		// The batch write keeps one entry per user, keyed by user id and then app number ("2app"),
		// holding the flag as JSON; the overload without a flag writes true.
		cache.batchUpdateUserAppFeatureFlag("app", false);
		String users = AppFeaturesCacheMrg.getType4UserAppFeatures();
		assertEquals("{\"flag\":\"false\"}", AppFeaturesCacheMrg.getCache(users, "2app"));
		assertEquals(2, AppFeaturesCacheMrg.getCache(users).size());
		cache.batchUpdateUserAppFeatureFlag("app");
		assertEquals("{\"flag\":\"true\"}", AppFeaturesCacheMrg.getCache(users, "1app"));
		assertTrue(cache.getUserAppFeatureFlag(2L, "app"));
	}
}
