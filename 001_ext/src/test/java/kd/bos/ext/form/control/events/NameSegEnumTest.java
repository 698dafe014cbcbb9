/*
 * Checks NameSegEnum's catalogue of name segments and the round trip that packs a stable key and a
 * field id into one segment id string and unpacks it again.
 */
package kd.bos.ext.form.control.events;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class NameSegEnumTest {
	@Test
	void catalogueListsTheSegmentsAndCodesTheirIds() {
		List<Object> keys = new ArrayList<>();
		for (Map<String, Object> item : NameSegEnum.getNameSegList()) {
			keys.add(item.get(NameSegEnum.KEY));
		}
		// The catalogue order is fixed: country and name style come first, then the name parts,
		// then four custom fields.
		assertEquals(List.of("ns_country", "ns_namestyle", "ns_firstname", "ns_middlename", "ns_lastname", "ns_title",
				"ns_abbr", "ns_nickname", "ns_posttitle", "ns_customfield1", "ns_customfield2", "ns_customfield3",
				"ns_customfield4"), keys);
		assertEquals("NameSegComboField", NameSegEnum.getNameSegList().get(5).get(NameSegEnum.FIELD_TYPE));
		assertEquals("fixedtext1", NameSegEnum.getPresetNameKeyByKey("ns_customfield3"));
		assertEquals("", NameSegEnum.getPresetNameKeyByKey("unknown"));

		String code = NameSegEnum.encodeNameSegId("ns_title", "f1");
		assertArrayEquals(new String[] { "ns_title", "f1" }, NameSegEnum.decodeNameSegId(code));
		// Decoding an empty string, or a string that does not unpack to a key and an id, returns
		// an empty array instead of throwing.
		assertEquals(0, NameSegEnum.decodeNameSegId("").length);
		assertEquals(0, NameSegEnum.decodeNameSegId("YWJj").length);
	}
}
