/*
 * Tests DataMappingService against the basedata database. Before each test, data() empties the
 * tables and refills them: tenant 100, external system 1 whose implementing class is
 * TableExtSysService reading T_EXT_SYSDATA, data types 10 to 16, and three orgs of which the
 * external system knows only O1 and O2. The tests run createMapping for one data type at a time
 * and read back the bas_datamapping or bas_positionmapping rows. They also call the static lookups
 * getDataType, saveDataMap, getDataMap, getExtData, getPositionMap and getExtPosition directly.
 */
package kd.bos.sysint.api;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;
import kd.bos.sysint.cache.SysIntegCacheMrg;
import kd.bos.sysint.extsys.TableExtSysService;

class DataMappingServiceTest {
	/**
	 * Adds an external record of system 1; the parameters are its type, the local number it
	 * matches, then the external id, number and name.
	 */
	private static final String EXT = "INSERT INTO T_EXT_SYSDATA (FEXTSYSID, FTYPE, FNUMBER, FEXTID, FEXTNUMBER, FEXTNAME) VALUES (1, ?, ?, ?, ?, ?)";

	static void sql(String sql, Object... params) {
		DB.execute(DBRoute.basedata, sql, params);
	}

	@BeforeEach
	void data() {
		// Each test starts from only its own rows; the LENGTH(FID) = 1 filter removes just the
		// one-letter business objects inserted below.
		for (String table : new String[] { "T_BAS_DATAMAPPING", "T_BAS_POSITIONMAPPING", "T_BAS_DATATYPE",
				"T_BAS_EXTERNALSYS", "T_BOS_ENTITYOBJECT WHERE LENGTH(FID) = 1", "T_EXT_SYSDATA", "T_BOS_ORG_STRUCTURE", "T_BOS_ORG_L",
				"T_BOS_ORG", "T_BOS_USER_L", "T_BOS_USER", "T_BD_CURRENCY_L", "T_BD_CURRENCY", "T_BOS_USERPOSITION",
				"T_BOS_ORG_VIEWSCHEMA" }) {
			sql("DELETE FROM " + table);
		}
		// The cache calls inside createMapping need a tenant; CacheTest shows they throw when none
		// is set.
		RequestContext.get().setAccountId("100");
		sql("INSERT INTO T_BOS_ENTITYOBJECT VALUES ('o', 'bos_org', ''), ('u', 'bos_user', ''), "
				+ "('c', 'bd_currency', ''), ('p', 'bos_userposition', ''), ('x', 'bd_nothing', '')");
		sql("INSERT INTO T_BAS_EXTERNALSYS (FID, FNUMBER, FIMPLECLASS) VALUES (1, 'erp', ?)",
				TableExtSysService.class.getName());
		// Types 14 to 16 are the failure cases: 14 has no external system, 15 no business object,
		// and 16 points at business object x, bd_nothing, whose table does not exist.
		sql("INSERT INTO T_BAS_DATATYPE VALUES (10, 'bos_org', 1, 'o'), (11, 'bos_user', 1, 'u'), "
				+ "(12, 'bd_currency', 1, 'c'), (13, 'bos_userposition', 1, 'p'), (14, 'x', NULL, 'o'), "
				+ "(15, 'x', 1, NULL), (16, 'x', 1, 'x')");
		sql("INSERT INTO T_BOS_ORG_VIEWSCHEMA VALUES (1, 'v1'), (2, 'v2')");
		for (long id = 1; id <= 3; id++) {
			sql("INSERT INTO T_BOS_ORG VALUES (?, ?)", id, "O" + id);
			sql("INSERT INTO T_BOS_ORG_L (FID, FLOCALEID, FNAME) VALUES (?, 'zh_CN', ?), (?, 'en_US', 'x')", id, "Org" + id, id);
			// Each org also has a row in view 2 under id + 10 and an en_US name 'x'; the first
			// test's name check ("Org1") fails if the mapping takes its name from either of these
			// or from the long name "Group/Org1".
			sql("INSERT INTO T_BOS_ORG_STRUCTURE VALUES (?, 1, ?, ?), (?, 2, ?, 'other view')", id, id, "Group/Org" + id,
					id + 10, id);
		}
		// O3 gets no external record here, so it stays unmapped until the first test adds one.
		sql(EXT, "org", "O1", "e1", "EO1", "Ext org 1");
		sql(EXT, "org", "O2", "e2", "EO2", "Ext org 2");
	}

	/**
	 * Rows come back ordered by dataid, so index 0 is the lowest local id.
	 */
	private static List<DynamicObject> mappings() {
		return ORM.create().query("bas_datamapping", "*", null, "dataid", 0);
	}

	@Test
	void createMappingMapsKnownOrgsOnceAndClearsTheDataTypeCache() {
		// A bos_org cache entry placed beforehand shows that createMapping clears that type's
		// cache.
		SysIntegCacheMrg.putCache("bos_org", "k", "v");
		new DataMappingService().createMapping(10L);
		List<DynamicObject> rows = mappings();
		// Two rows, not three: O3 has no external record, so it is skipped rather than mapped to
		// nothing.
		assertEquals(2, rows.size());
		DynamicObject first = rows.get(0);
		assertEquals(10L, first.getDynamicObject("datatype").getPkValue());
		assertEquals("1 O1 Org1 e1 EO1 Ext org 1", first.getString("dataid") + " " + first.getString("number") + " "
				+ first.getString("name") + " " + first.getString("extdataid") + " " + first.getString("extnumber")
				+ " " + first.getString("extname"));
		assertNull(SysIntegCacheMrg.getCache("bos_org", "k"));

		// A second run adds no rows, so orgs that are already mapped are not mapped again.
		new DataMappingService().createMapping(10L);
		assertEquals(2, mappings().size());
		// Once O3's external record exists, the next run adds only O3, which becomes the third row
		// by dataid.
		sql(EXT, "org", "O3", "e3", "EO3", "Ext org 3");
		new DataMappingService().createMapping(10L);
		assertEquals("3", mappings().get(2).getString("dataid"));
		assertEquals(3, mappings().size());
	}

	@Test
	void usersMapByOpenIdAndTrueNameAndOtherObjectsByNumberAndName() {
		// Users match the external record on the third column (open7), not the number u7, and take
		// their name from the fourth column rather than T_BOS_USER_L; user 8 has no external
		// record and gets no row.
		sql("INSERT INTO T_BOS_USER VALUES (7, 'u7', 'open7', 'True Seven'), (8, 'u8', 'open8', 'True Eight')");
		sql("INSERT INTO T_BOS_USER_L (FID, FLOCALEID, FNAME) VALUES (7, 'zh_CN', 'Seven'), (8, 'zh_CN', 'Eight')");
		sql(EXT, "user", "open7", "eu7", "EU7", "Ext user 7");
		sql("INSERT INTO T_BD_CURRENCY VALUES (5, 'CNY')");
		sql("INSERT INTO T_BD_CURRENCY_L (FID, FLOCALEID, FNAME) VALUES (5, 'zh_CN', 'Yuan')");
		sql(EXT, "currency", "CNY", "ec", "ECNY", "Ext yuan");
		new DataMappingService().createMapping(11L);
		new DataMappingService().createMapping(12L);
		List<DynamicObject> rows = mappings();
		// Currency 5 sorts before user 7 by dataid.
		assertEquals(2, rows.size());
		assertEquals("5 CNY Yuan ec", rows.get(0).getString("dataid") + " " + rows.get(0).getString("number") + " "
				+ rows.get(0).getString("name") + " " + rows.get(0).getString("extdataid"));
		assertEquals("7 open7 True Seven eu7", rows.get(1).getString("dataid") + " " + rows.get(1).getString("number")
				+ " " + rows.get(1).getString("name") + " " + rows.get(1).getString("extdataid"));
	}

	@Test
	void positionsMapByUserAndDepartment() {
		// User 7 holds positions in orgs 1 and 2, but the external system has a position only for
		// org 2.
		sql("INSERT INTO T_BOS_USERPOSITION VALUES (7, 1), (7, 2)");
		sql("INSERT INTO T_EXT_SYSDATA (FEXTSYSID, FTYPE, FUSERID, FORGID, FEXTID, FEXTORGID, FEXTPOSITIONID, "
				+ "FEXTPOSITIONNUMBER, FEXTPOSITIONNAME) VALUES (1, 'position', 7, 2, 'p7', 'eo2', 'pos', 'POS', 'Clerk')");
		new DataMappingService().createMapping(13L);
		// The second run checks that the position mapping is not written twice.
		new DataMappingService().createMapping(13L);
		List<DynamicObject> rows = ORM.create().query("bas_positionmapping", "*", null, "", 0);
		assertEquals(1, rows.size());
		assertEquals("7 2 p7 eo2 pos", rows.get(0).getString("userid") + " " + rows.get(0).getString("orgid") + " "
				+ rows.get(0).getString("extpersonid") + " " + rows.get(0).getString("extorgid") + " "
				+ rows.get(0).getString("extpositionid"));
		DynamicObject dataType = ORM.create().getById("bas_datatype", 13L);
		assertEquals(Map.of("id", "pos", "number", "POS", "name", "Clerk"), DataMappingService.getPositionMap(dataType, 7L, 2L));
		// Org 1 has no external position for user 7, so the lookup gives null.
		assertNull(DataMappingService.getPositionMap(dataType, 7L, 1L));
	}

	@Test
	void missingExternalSystemBusinessObjectOrTableFail() {
		// Each missing record ends the run with a KDBizException whose message names what is
		// missing.
		assertEquals("外部系统不存在，请先录入", assertThrows(KDBizException.class, () -> new DataMappingService().createMapping(14L)).getMessage());
		assertEquals("业务对象不存在，请先录入业务对象", assertThrows(KDBizException.class, () -> new DataMappingService().createMapping(15L)).getMessage());
		assertEquals("业务对象数据表不存在", assertThrows(KDBizException.class, () -> new DataMappingService().createMapping(16L)).getMessage());
	}

	@Test
	void lookUps() {
		// The data type is found by external system id and business object number; a number with
		// no data type throws.
		DynamicObject dataType = DataMappingService.getDataType(1L, "bos_org");
		assertEquals(10L, dataType.getPkValue());
		assertThrows(KDBizException.class, () -> DataMappingService.getDataType(1L, "bd_city"));

		DataMappingService.saveDataMap(dataType, "1", "O1", "Org1", Map.of("id", "e1", "number", "EO1", "name", "N1"));
		Map<String, String> expected = Map.of("id", "e1", "number", "EO1", "name", "N1");
		// A saved mapping is found by local id; another id still finds it when number and name
		// both match, but not on number alone or with a different name.
		assertEquals(expected, DataMappingService.getDataMap(dataType, "1", null, null));
		assertEquals(expected, DataMappingService.getDataMap(dataType, "9", "O1", "Org1"));
		assertNull(DataMappingService.getDataMap(dataType, "9", "O1", null));
		assertNull(DataMappingService.getDataMap(dataType, "9", "O1", "Other"));
		// Data type 11 (users) sees nothing of the org mapping saved under type 10.
		assertNull(DataMappingService.getDataMap(ORM.create().getById("bas_datatype", 11L), "1", null, null));

		// init with the external system id comes before any lookup.
		TableExtSysService ext = new TableExtSysService();
		ext.init(1L);
		// The name "any" matches no external name yet e2 comes back, so the org lookup goes by
		// number.
		assertEquals("e2", DataMappingService.getExtData(dataType, "O2", "any", ext).get("id"));
		assertNull(DataMappingService.getExtData(dataType, "O9", "any", ext));
		// The position data type gives null from getExtData, and getExtPosition gives null because
		// this test inserts no position record.
		assertNull(DataMappingService.getExtData(ORM.create().getById("bas_datatype", 13L), "O2", "any", ext));
		assertNull(DataMappingService.getExtPosition(7L, 2L, ext));
	}
}
