// Stand-in for an external system that the data mapping talks to: it answers from the rows of
// T_EXT_SYSDATA of the platform's DDL file that belong to the system it was initialised with.
package kd.bos.sysint.extsys;

import java.util.HashMap;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.sysint.api.IExtSysService;

public class TableExtSysService implements IExtSysService {
	private static final String SELECT = "SELECT * FROM T_EXT_SYSDATA WHERE FEXTSYSID = ? AND FTYPE = ? AND ";
	private Long externalSysID;

	public void init(Long externalSysID) {
		this.externalSysID = externalSysID;
	}

	private Map<String, String> record(String type, String number) {
		return DB.query(DBRoute.basedata, SELECT + "FNUMBER = ?", new Object[] { externalSysID, type, number }, rs -> {
			if (!rs.next()) {
				return null;
			}
			Map<String, String> data = new HashMap<>();
			data.put("id", rs.getString("FEXTID"));
			data.put("number", rs.getString("FEXTNUMBER"));
			data.put("name", rs.getString("FEXTNAME"));
			return data;
		});
	}

	public Map<String, String> getExternalOrg(String number, String name) {
		return record("org", number);
	}

	public Map<String, String> getExternalCostCenter(String number, String name) {
		return record("costcenter", number);
	}

	public Map<String, String> getExternalUser(String number, String name) {
		return record("user", number);
	}

	public Map<String, String> getExternalPerson(String number, String name) {
		return record("person", number);
	}

	public Map<String, String> getExternalSettlementType(String number, String name) {
		return record("settlementtype", number);
	}

	public Map<String, String> getExternalCity(String number, String name) {
		return record("city", number);
	}

	public Map<String, String> getExternalBEBank(String number, String name) {
		return record("bebank", number);
	}

	public Map<String, String> getExternalCurrency(String number, String name) {
		return record("currency", number);
	}

	public Map<String, String> getExternalPosition(Long userID, Long orgID) {
		Object[] params = { externalSysID, "position", userID, orgID };
		return DB.query(DBRoute.basedata, SELECT + "FUSERID = ? AND FORGID = ?", params, rs -> {
			if (!rs.next()) {
				return null;
			}
			Map<String, String> data = new HashMap<>();
			data.put("personId", rs.getString("FEXTID"));
			data.put("userNumber", rs.getString("FEXTNUMBER"));
			data.put("userName", rs.getString("FEXTNAME"));
			data.put("orgId", rs.getString("FEXTORGID"));
			data.put("orgNumber", rs.getString("FEXTORGNUMBER"));
			data.put("orgName", rs.getString("FEXTORGNAME"));
			data.put("positionId", rs.getString("FEXTPOSITIONID"));
			data.put("positionNumber", rs.getString("FEXTPOSITIONNUMBER"));
			data.put("positionName", rs.getString("FEXTPOSITIONNAME"));
			return data;
		});
	}
}
