package kd.bos.sysint.api;

import java.util.Map;

/**
 * An external system that the data mapping looks records up in. An external system record names
 * the implementing class in its impleclass; DataMappingService creates one instance a run and
 * calls init with the record's key first. Each lookup returns the external record under the keys
 * id, number and name (a position under personId, userNumber, userName, orgId, orgNumber,
 * orgName, positionId, positionNumber and positionName), or null or an empty map when the
 * external system has no match.
 */
public interface IExtSysService {
	void init(Long externalSysID);

	Map<String, String> getExternalOrg(String number, String name);

	Map<String, String> getExternalCostCenter(String number, String name);

	Map<String, String> getExternalUser(String number, String name);

	Map<String, String> getExternalPerson(String number, String name);

	Map<String, String> getExternalSettlementType(String number, String name);

	Map<String, String> getExternalCity(String number, String name);

	Map<String, String> getExternalBEBank(String number, String name);

	Map<String, String> getExternalCurrency(String number, String name);

	Map<String, String> getExternalPosition(Long userID, Long orgID);
}
