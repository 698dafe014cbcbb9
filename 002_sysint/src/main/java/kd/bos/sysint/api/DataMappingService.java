/*
 * Builds and reads mappings between local business records and records in an external system.
 * createMapping checks a data type's configuration and then calls save, which selects local rows
 * that have no mapping yet. For each row, save asks the external system's service class for the
 * matching record and inserts a bas_datamapping or bas_positionmapping row when one is found. The
 * service class is named in the configuration, instantiated and initialised once per run. The
 * static methods read these rows back (getDataMap, getPositionMap), query the external service
 * directly (getExtData, getExtPosition), or resolve a data type from cache (getDataType).
 */
package kd.bos.sysint.api;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.sysint.cache.SysIntegCacheMrg;
import kd.bos.util.StringUtils;

public class DataMappingService {
	private static Log log = LogFactory.getLog(DataMappingService.class);
	public static final String ENTITYID_EXTERNALSYS = "bas_externalsys";
	public static final String ENTITYID_EASCONFIG = "bas_easconfig";
	public static final String ENTITYID_BAS_DATATYPE = "bas_datatype";
	public static final String ENTITYID_BAS_DATAMAPPING = "bas_datamapping";
	public static final String ENTITYID_POSITIONMAPPING = "bas_positionmapping";
	public static final String ENTITYID_ORG_STRUCTURE = "bos_org_structure";
	private static final String NUMBER = "number";
	private static final String BOS_SYSINTEG_BUSINESS = "bos-sysinteg-business";
	private static final String BOS_USERPOSITION = "bos_userposition";
	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String BOS_ORG = "bos_org";
	private static final String BOS_COSTCENTER = "bos_costcenter";
	private static final String EXTDATAID = "extdataid";
	private static final String EXTNUMBER = "extnumber";
	private static final String EXTNAME = "extname";

	/**
	 * The checks run in order: external system, then business object, then table alias. Each
	 * failure throws KDBizException before any query or insert runs, so a misconfigured data type
	 * writes nothing.
	 */
	public void createMapping(Long dataTypeID) {
		ORM orm = ORM.create();

		DynamicObject dataType = orm.getById(ENTITYID_BAS_DATATYPE, dataTypeID);

		String dataTypeNumber = dataType.get(NUMBER).toString();

		DynamicObject externalsys = (DynamicObject) dataType.get("externalsys");

		if (null == externalsys) {
			throw new KDBizException(ResManager.loadKDString("外部系统不存在，请先录入", "DataMappingService_5",
					BOS_SYSINTEG_BUSINESS, new Object[0]));
		}

		// The external system is loaded again by its key from bas_externalsys, so that save reads
		// impleclass from that record.
		externalsys = orm.getById(ENTITYID_EXTERNALSYS, externalsys.getPkValue());

		DynamicObject bizObj = (DynamicObject) dataType.get("dataType");

		if (null == bizObj) {
			throw new KDBizException(ResManager.loadKDString("业务对象不存在，请先录入业务对象", "DataMappingService_3",
					BOS_SYSINTEG_BUSINESS, new Object[0]));
		}

		String bizObjID = (String) bizObj.get(NUMBER);

		// The table name is the entity's alias. An empty alias stops the run, because save builds
		// its SQL from this name.
		DynamicObjectType dt = EntityMetadataCache.getDataEntityType(bizObjID);

		String tableName = dt.getAlias();
		if (StringUtils.isEmpty(tableName)) {
			throw new KDBizException(ResManager.loadKDString("业务对象数据表不存在", "DataMappingService_4",
					BOS_SYSINTEG_BUSINESS, new Object[0]));
		}

		save(dataTypeID, dataType, dataTypeNumber, externalsys, bizObjID, tableName);

		// The cache is cleared only after save returns. If save throws part way through, the rows
		// already inserted stay and the cache for this number is not cleared.
		SysIntegCacheMrg.clearCache(dataTypeNumber);
	}

	/**
	 * Two query shapes are used. For bos_userposition it selects user and department pairs that
	 * have no T_BAS_PositionMapping row. For other objects it joins the main table with its _L
	 * table, keeps only zh_CN rows, and excludes fids already in T_BAS_DataMapping for this data
	 * type. A repeated run therefore only picks up rows still unmapped.
	 */
	private void save(Long dataTypeID, DynamicObject dataType, String dataTypeNumber, DynamicObject externalsys,
			String bizObjID, String tableName) {
		String algoKey = DataMappingService.class.getName();
		StringBuilder sql = new StringBuilder(StringUtils.getEmpty());

		if (BOS_USERPOSITION.equals(bizObjID)) {
			sql.append(" select up.fid,up.fdptid from " + tableName
					+ " up where not EXISTS (SELECT 1 from T_BAS_PositionMapping pm where up.fid = pm.FUserID and up.fdptid = pm.FOrgID) ");
		} else {
			sql.append(" select * from " + tableName + " inner JOIN " + tableName + "_L on " + tableName + ".fid = "
					+ tableName + "_l.FID ");
			sql.append(" where " + tableName
					+ ".fid not in(select FDataID from T_BAS_DataMapping where FDataTypeID = " + dataTypeID + ") ");
			sql.append(" and " + tableName + "_L.FLOCALEID = 'zh_CN' ");
		}
		Object[] params = null;
		// The DataSet is closed in the finally block, including when the service class fails to
		// load or a lookup throws.
		DataSet ds = DB.queryDataSet(algoKey, DBRoute.basedata, sql.toString(), params);
		try {
			Iterator<Row> rowIterator = ds.iterator();

			Row data = null;

			String impleclass = (String) externalsys.get("impleclass");

			// impleclass must name an IExtSysService implementation, otherwise the cast fails.
			// init is called once with the external system key before any lookup.
			IExtSysService extSysService = (IExtSysService) TypesContainer.createInstance(impleclass);

			extSysService.init((Long) externalsys.getPkValue());

			// Each row costs one external lookup and at most one insert. Rows with no external
			// match are skipped and are selected again on the next run.
			while ((rowIterator != null) && (rowIterator.hasNext())) {
				data = rowIterator.next();

				// id, number and name are null for position rows; savePositionMapBeforeDo reads
				// fid and fdptid from the row itself.
				Map<String, String> map = readIdNumberName(dataTypeID, dataType, dataTypeNumber, externalsys, bizObjID,
						tableName, data);
				String id = map.get(ID);
				String number = map.get(NUMBER);
				String name = map.get(NAME);

				if (BOS_USERPOSITION.equals(bizObjID)) {
					savePositionMapBeforeDo(dataType, data, extSysService);
				} else {
					saveDataMapBeforeDo(dataType, bizObjID, data, id, number, name, extSysService);
				}
			}
		} finally {
			ds.close();
		}
	}

	/**
	 * Position rows return a map whose three keys all hold null. Person and user are chosen by
	 * data type number and use FOpenID and ftruename. Org and cost center are chosen by business
	 * object and take the full name from the org structure. All other objects use fnumber and
	 * fname. For example, bizObjID bos_org with fid 100 gives name = getOrgFullNameByID("100").
	 */
	private Map<String, String> readIdNumberName(Long dataTypeID, DynamicObject dataType, String dataTypeNumber,
			DynamicObject externalsys, String bizObjID, String tableName, Row data) {
		String id = null;
		String number = null;
		String name = null;
		Map<String,String> map = new HashMap<>(3);
		if (!(BOS_USERPOSITION.equals(bizObjID))) {
			if (("bos_person".equals(dataTypeNumber)) || ("bos_user".equals(dataTypeNumber))) {
				id = data.get("fid").toString();
				number = data.getString("FOpenID");
				name = data.getString("ftruename");
			} else {
				if ((BOS_ORG.equals(bizObjID)) || (BOS_COSTCENTER.equals(bizObjID))) {
					id = data.get("fid").toString();
					number = data.getString("fnumber");
					name = getOrgFullNameByID(id);
				} else {
					id = data.get("fid").toString();
					number = data.getString("fnumber");
					name = data.getString("fname");
				}
			}
		}
		map.put(ID, id);
		map.put(NUMBER, number);
		map.put(NAME, name);
		return map;
	}

	private void savePositionMapBeforeDo(DynamicObject dataType, Row data, IExtSysService extSysService) {
		// The user id and department id come straight from the row. A null or empty external
		// result means no position row is inserted.
		Long userId = data.getLong("fid");
		Long orgId = data.getLong("fdptid");

		Map<String, String> externalData = getExtPosition(userId, orgId, extSysService);
		if ((externalData == null) || (externalData.size() <= 0)) {
			return;
		}
		savePositionMap(dataType, userId, orgId, externalData);
	}

	private void saveDataMapBeforeDo(DynamicObject dataType, String bizObjID, Row data, String id, String number,
			String name, IExtSysService extSysService) {
		// The external lookup uses the name from readIdNumberName, which is the full name for org
		// and cost center.
		Map<String, String> externalData = getExtData(dataType, number, name, extSysService);

		if ((externalData == null) || (externalData.size() <= 0)) {
			return;
		}
		// For org and cost center, the stored name switches back to the row's own fname. The
		// mapping therefore keeps the short name even though the external match used the full
		// name.
		if ((BOS_ORG.equals(bizObjID)) || (BOS_COSTCENTER.equals(bizObjID))) {
			name = data.getString("fname");
		}
		saveDataMap(dataType, id, number, name, externalData);
	}

	/**
	 * Queries bos_org_structure where view is 1 and org is the given id, and returns an empty
	 * string when no row is found. A non-numeric id makes Long.valueOf throw
	 * NumberFormatException.
	 */
	private String getOrgFullNameByID(String orgId) {
		String fullName = "";

		String selectFields = "fullname";
		QFilter viewFilter = new QFilter("view", "=", 1L);
		QFilter orgFilter = new QFilter("org", "=", Long.valueOf(orgId));
		QFilter[] filters = { viewFilter, orgFilter };

		DynamicObject orgInfo = QueryServiceHelper.queryOne(ENTITYID_ORG_STRUCTURE, selectFields, filters);

		if (orgInfo != null) {
			fullName = orgInfo.getString("fullname");
		}

		return fullName;
	}

	/**
	 * Inserts exactly one bas_datamapping row per call and does no duplicate check of its own.
	 * externalData is read under the keys id, number and name, and any missing key stores null.
	 */
	public static void saveDataMap(DynamicObject dataType, String id, String number, String name, Map externalData) {
		ORM orm = ORM.create();

		DynamicObjectType datamappingDT = EntityMetadataCache
				.getDataEntityType(ENTITYID_BAS_DATAMAPPING);

		DynamicObject datamappingInfo = new DynamicObject(datamappingDT);
		
		datamappingInfo.set("datatype", dataType);
		datamappingInfo.set("dataid", id);
		datamappingInfo.set(NUMBER, number);
		datamappingInfo.set(NAME, name);
		datamappingInfo.set(EXTDATAID, externalData.get(ID));
		datamappingInfo.set(EXTNUMBER, externalData.get(NUMBER));
		datamappingInfo.set(EXTNAME, externalData.get(NAME));

		orm.insert(datamappingInfo);
	}

	/**
	 * The switch is on the data type's number, not the business object. bos_userposition and
	 * unlisted numbers return null, which the callers treat as no match. Any exception from the
	 * service is logged and then rethrown.
	 */
	public static Map<String, String> getExtData(DynamicObject dataType, String number, String name,
			IExtSysService extSysService) {
		Map<String, String> externalData = null;
		try {
			String dataTypeNumber = dataType.get(NUMBER).toString();

			switch (dataTypeNumber) {
			case BOS_ORG:
				externalData = extSysService.getExternalOrg(number, name);
				break;
			case BOS_COSTCENTER:
				externalData = extSysService.getExternalCostCenter(number, name);
				break;
			case "bos_user":
				externalData = extSysService.getExternalUser(number, name);
				break;
			case "bos_person":
				externalData = extSysService.getExternalPerson(number, name);
				break;
			case "bd_settlementtype":
				externalData = extSysService.getExternalSettlementType(number, name);
				break;
			case "bd_city":
				externalData = extSysService.getExternalCity(number, name);
				break;
			case "bd_bebank":
				externalData = extSysService.getExternalBEBank(number, name);
				break;
			case "bd_currency":
				externalData = extSysService.getExternalCurrency(number, name);
				break;
			case BOS_USERPOSITION:
				break;
			default:
				return externalData;
			}
		} catch (Exception e) {
			log.error(e);
			throw e;
		}
		return externalData;
	}

	/**
	 * positionInfo is read under service-specific keys (personId, userNumber, orgId, positionId
	 * and so on), and a missing key stores null. Like saveDataMap, it inserts one row per call
	 * without checking for duplicates.
	 */
	public static void savePositionMap(DynamicObject dataType, Long userID, Long orgID, Map<String, String> positionInfo) {
		ORM orm = ORM.create();

		DynamicObjectType datamappingDT = EntityMetadataCache.getDataEntityType(ENTITYID_POSITIONMAPPING);
		DynamicObject datamappingInfo = new DynamicObject(datamappingDT);
		
		datamappingInfo.set("datatype", dataType);
		datamappingInfo.set("userid", userID);
		datamappingInfo.set("orgid", orgID);
		datamappingInfo.set("extpersonid", positionInfo.get("personId"));
		datamappingInfo.set("extpersonnumber", positionInfo.get("userNumber"));
		datamappingInfo.set("extpersonname", positionInfo.get("userName"));
		datamappingInfo.set("extorgid", positionInfo.get("orgId"));
		datamappingInfo.set("extorgnumber", positionInfo.get("orgNumber"));
		datamappingInfo.set("extorgname", positionInfo.get("orgName"));
		datamappingInfo.set("extpositionid", positionInfo.get("positionId"));
		datamappingInfo.set("extpositionnumber", positionInfo.get("positionNumber"));
		datamappingInfo.set("extpositionname", positionInfo.get("positionName"));

		orm.insert(datamappingInfo);
	}

	/**
	 * The first lookup matches by data type and local id. Only when that finds nothing does it
	 * fall back to matching number and name. The result carries the external id, number and name
	 * under the keys id, number and name.
	 */
	public static Map<String, String> getDataMap(DynamicObject dataType, String id, String number, String name) {
		Map<String, String> externalData = null;

		ORM orm = ORM.create();

		DynamicObject datamapping = null;

		String selectFields = "*";
		String orderBys = "";
		int top = 1;

		// With top set to 1, only the first returned row is used when several rows match.
		QFilter datatypeFilter = new QFilter("datatype.id", "=", dataType.getPkValue());
		QFilter idFilter = new QFilter("dataid", "=", id);
		QFilter[] filters = { datatypeFilter, idFilter };

		List<DynamicObject> datamappingList = orm.query(ENTITYID_BAS_DATAMAPPING, selectFields, filters, orderBys, top);

		if ((datamappingList != null) && (datamappingList.size() > 0)) {
			datamapping = datamappingList.get(0);
			externalData = new HashMap<>();
			externalData.put(ID, datamapping.getString(EXTDATAID));
			externalData.put(NUMBER, datamapping.getString(EXTNUMBER));
			externalData.put(NAME, datamapping.getString(EXTNAME));
		} else {
			// The fallback needs both number and name. If either is empty, it logs and returns
			// null, just like a failed fallback query.
			if ((StringUtils.isEmpty(number)) || (StringUtils.isEmpty(name))) {
				log.error("不存在数据类型" + dataType + " ID " + id + " 编码 " + number + " 名称 " + name + " 的映射关系。");
				return externalData;
			}

			QFilter numberFilter = new QFilter(NUMBER, "=", number);
			QFilter nameFilter = new QFilter(NAME, "=", name);

			filters = new QFilter[] { datatypeFilter, numberFilter, nameFilter };

			datamappingList = orm.query(ENTITYID_BAS_DATAMAPPING, selectFields, filters, orderBys, top);

			if ((datamappingList != null) && (datamappingList.size() > 0)) {
				datamapping = datamappingList.get(0);
				externalData = new HashMap<>();
				externalData.put(ID, datamapping.getString(EXTDATAID));
				externalData.put(NUMBER, datamapping.getString(EXTNUMBER));
				externalData.put(NAME, datamapping.getString(EXTNAME));
			} else {
				log.error("不存在数据类型" + dataType + " ID " + id + " 编码 " + number + " 名称 " + name + " 的映射关系。");
				return null;
			}
		}

		return externalData;
	}

	public static Map<String, String> getExtPosition(Long userID, Long orgID, IExtSysService extSysService) {
		return extSysService.getExternalPosition(userID, orgID);
	}

	/**
	 * Matches only on data type, user and org together, with no fallback, and returns null when
	 * nothing matches. The map holds only the position fields, under id, number and name.
	 */
	public static Map<String, String> getPositionMap(DynamicObject dataType, Long userID, Long orgID) {
		Map<String, String> positionInfo = null;

		ORM orm = ORM.create();

		DynamicObject datamapping = null;

		String selectFields = "*";
		String orderBys = "";
		int top = 1;

		QFilter datatypeFilter = new QFilter("datatype.id", "=", dataType.getPkValue());
		QFilter useridFilter = new QFilter("userid", "=", userID);
		QFilter orgidFilter = new QFilter("orgid", "=", orgID);
		QFilter[] filters = { datatypeFilter, useridFilter, orgidFilter };

		List<DynamicObject> datamappingList = orm.query(ENTITYID_POSITIONMAPPING, selectFields, filters, orderBys, top);

		if ((datamappingList != null) && (datamappingList.size() > 0)) {
			datamapping = datamappingList.get(0);
			positionInfo = new HashMap<>();
			positionInfo.put(ID, datamapping.getString("extpositionid"));
			positionInfo.put(NUMBER, datamapping.getString("extpositionnumber"));
			positionInfo.put(NAME, datamapping.getString("extpositionname"));
		}

		return positionInfo;
	}

	/**
	 * The data type is loaded from cache by external system id and number. When none is found, it
	 * logs and throws a KDBizException whose message is built from three localised fragments
	 * around the two values.
	 */
	public static DynamicObject getDataType(Long externalSysID, String dataTypeNumber) {
		QFilter externalSysFilter = new QFilter("externalsys", "=", externalSysID);
		QFilter numberFilter = new QFilter(NUMBER, "=", dataTypeNumber);
		QFilter[] filters = { externalSysFilter, numberFilter };

		DynamicObject dataType = BusinessDataServiceHelper.loadSingleFromCache(ENTITYID_BAS_DATATYPE, filters);

		if (dataType == null) {
			log.error("外部系统 " + externalSysID + "，业务对象 " + dataTypeNumber + " 未定义数据类型！");
			throw new KDBizException(ResManager.loadKDString("外部系统 ", "DataMappingService_0", BOS_SYSINTEG_BUSINESS,
					new Object[0]) + externalSysID
					+ ResManager.loadKDString("，业务对象 ", "DataMappingService_1", BOS_SYSINTEG_BUSINESS,
							new Object[0])
					+ dataTypeNumber + ResManager.loadKDString(" 未定义数据类型！", "DataMappingService_2",
							BOS_SYSINTEG_BUSINESS, new Object[0]));
		}
		return dataType;
	}
}
