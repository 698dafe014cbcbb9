/*
 * Fills the basedata tables for tenant 100: one business object, external system 1 backed by
 * TableExtSysService, data type 10, and three orgs in view 1, of which the external system knows
 * two. It then runs createMapping for data type 10 and prints each bas_datamapping row in dataid
 * order as the local record, an arrow and the external record.
 */
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.sysint.api.DataMappingService;

/** Does the host's part for one job: maps a tenant's orgs to the records of an external system. */
public class Example {
	public static void main(String[] args) {
		RequestContext.get().setAccountId("100");
		sql("INSERT INTO T_BOS_ENTITYOBJECT VALUES ('org', 'bos_org', 'Org')");
		sql("INSERT INTO T_BAS_EXTERNALSYS (FID, FNUMBER, FNAME, FIMPLECLASS) VALUES (1, 'erp', 'ERP',"
				+ " 'kd.bos.sysint.extsys.TableExtSysService')");
		sql("INSERT INTO T_BAS_DATATYPE VALUES (10, 'bos_org', 1, 'org')");
		sql("INSERT INTO T_BOS_ORG_VIEWSCHEMA VALUES (1, 'admin')");
		// Each entry is id, number and name; the name goes to the zh_CN org name, and "Group_"
		// plus the name goes to the structure row.
		String[][] orgs = { { "1", "HQ", "Head office" }, { "2", "SH", "Shanghai" }, { "3", "BJ", "Beijing" } };
		for (String[] org : orgs) {
			sql("INSERT INTO T_BOS_ORG VALUES (?, ?)", Long.valueOf(org[0]), org[1]);
			sql("INSERT INTO T_BOS_ORG_L (FID, FLOCALEID, FNAME) VALUES (?, 'zh_CN', ?)", Long.valueOf(org[0]), org[2]);
			sql("INSERT INTO T_BOS_ORG_STRUCTURE VALUES (?, 1, ?, ?)", Long.valueOf(org[0]), Long.valueOf(org[0]),
					"Group_" + org[2]);
		}
		// The external system knows HQ and SH, not BJ.
		sql("INSERT INTO T_EXT_SYSDATA (FEXTSYSID, FTYPE, FNUMBER, FEXTID, FEXTNUMBER, FEXTNAME)"
				+ " VALUES (1, 'org', 'HQ', 'E-01', 'EHQ', 'ERP head office'), (1, 'org', 'SH', 'E-02', 'ESH', 'ERP Shanghai')");

		// Only HQ and SH get rows, because BJ has no external record. The output is two lines,
		// such as "1 HQ Head office -> E-01 EHQ ERP head office".
		new DataMappingService().createMapping(10L);

		List<DynamicObject> rows = ORM.create().query("bas_datamapping", "*", null, "dataid", 0);
		for (DynamicObject row : rows) {
			System.out.println(row.getString("dataid") + " " + row.getString("number") + " " + row.getString("name")
					+ " -> " + row.getString("extdataid") + " " + row.getString("extnumber") + " "
					+ row.getString("extname"));
		}
	}

	/**
	 * All statements run on the basedata route, where the mapping service reads these tables.
	 */
	private static void sql(String sql, Object... params) {
		DB.execute(DBRoute.basedata, sql, params);
	}
}
