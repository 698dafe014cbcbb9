// Stand-in for the platform's name service: name styles, their field configs and countries' styles,
// from the name-style and country tables of the platform's DDL file.
package kd.bos.name.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class NameUtil {
	/** The values of the style's fields, in the style's order, joined by spaces. */
	public static String getNameFormatStr(Long nameStyleId, Map dataEntity) {
		Long configId = DB.query(DBRoute.basedata, "SELECT FNAMECONFIGID FROM T_CTS_NAMECONFIGFORMAT WHERE FID = ?",
				new Object[] { nameStyleId }, rs -> rs.next() ? rs.getLong(1) : null);
		List<String> parts = new ArrayList<>();
		for (Map<String, Object> field : getNameStyleConfig(configId, Map.of())) {
			Object value = dataEntity.get(field.get("fieldKey"));
			if (value != null && !value.toString().isBlank()) {
				parts.add(value.toString());
			}
		}
		return String.join(" ", parts);
	}

	/** The country's default style, or the default style where no country is given. */
	public static Long getCountryDefaultNameStyleId(Long countryId) {
		String sql = countryId == null ? "SELECT FID FROM T_CTS_NAMECONFIGFORMAT WHERE FISDEFAULT = ?"
				: "SELECT FNAMESTYLEID FROM T_BD_COUNTRY WHERE FID = ?";
		Object param = countryId == null ? Boolean.TRUE : countryId;
		return DB.query(DBRoute.basedata, sql, new Object[] { param }, rs -> rs.next() ? (Long) rs.getObject(1) : null);
	}

	public static Set<Long> getCountryNameTextStyles(Long countryId) {
		return DB.query(DBRoute.basedata, "SELECT FNAMESTYLEID FROM T_BD_COUNTRYNAMESTYLE WHERE FCOUNTRYID = ?",
				new Object[] { countryId }, rs -> {
					Set<Long> ids = new HashSet<>();
					while (rs.next()) {
						ids.add(rs.getLong(1));
					}
					return ids;
				});
	}

	/** The fields of a name config in order: fieldKey, fieldName, customerTag, mustInput, comboValues. */
	public static List<Map<String, Object>> getNameStyleConfig(Long nameConfigId, Map params) {
		return DB.query(DBRoute.basedata, "SELECT * FROM T_CTS_NAMECONFIGFIELD WHERE FCONFIGID = ? ORDER BY FSEQ",
				new Object[] { nameConfigId }, rs -> {
					List<Map<String, Object>> fields = new ArrayList<>();
					while (rs.next()) {
						Map<String, Object> field = new HashMap<>();
						field.put("fieldKey", rs.getString("FFIELDKEY"));
						field.put("fieldName", rs.getString("FFIELDNAME"));
						field.put("customerTag", rs.getString("FCUSTOMERTAG"));
						field.put("mustInput", rs.getBoolean("FMUSTINPUT"));
						String combo = rs.getString("FCOMBOVALUES");
						field.put("comboValues", combo == null ? null : Arrays.asList(combo.split(",")));
						fields.add(field);
					}
					return fields;
				});
	}
}
