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

	/** The answer's keys, each followed by the column that holds its value. */
	private static final String[] RECORD = { "id", "FEXTID", "number", "FEXTNUMBER", "name", "FEXTNAME" };
	private static final String[] POSITION = { "personId", "FEXTID", "userNumber", "FEXTNUMBER", "userName", "FEXTNAME",
			"orgId", "FEXTORGID", "orgNumber", "FEXTORGNUMBER", "orgName", "FEXTORGNAME", "positionId", "FEXTPOSITIONID",
			"positionNumber", "FEXTPOSITIONNUMBER", "positionName", "FEXTPOSITIONNAME" };

	private Map<String, String> answer(String where, Object[] params, String[] keysAndColumns) {
		return DB.query(DBRoute.basedata, SELECT + where, params, rs -> {
			if (!rs.next()) {
				return null;
			}
			Map<String, String> data = new HashMap<>();
			for (int i = 0; i < keysAndColumns.length; i += 2) {
				data.put(keysAndColumns[i], rs.getString(keysAndColumns[i + 1]));
			}
			return data;
		});
	}

	private Map<String, String> record(String type, String number) {
		return answer("FNUMBER = ?", new Object[] { externalSysID, type, number }, RECORD);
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
		return answer("FUSERID = ? AND FORGID = ?", new Object[] { externalSysID, "position", userID, orgID }, POSITION);
	}
}
