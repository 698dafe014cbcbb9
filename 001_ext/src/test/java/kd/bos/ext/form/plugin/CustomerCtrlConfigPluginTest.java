/*
 * Drives ide_customctrlconfig. Its value parameter fills the entryentity rows, given either as a
 * list of key and value maps or as a JSON string. Its OK button either returns the rows as
 * ConfigItem maps under the itemId or refuses duplicate or blank keys and values.
 */
package kd.bos.ext.form.plugin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.FormView;

class CustomerCtrlConfigPluginTest {
	private static FormView open(Object value) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("ide_customctrlconfig");
		parameter.setCustomParam("itemId", "item1");
		parameter.setCustomParam("value", value);
		return FormView.open(parameter);
	}

	@Test
	void okReturnsTheRowsAsConfigItems() {
		FormView view = open(List.of(Map.of("key", "color", "value", "red"), Map.of("key", "size", "value", "2")));
		assertEquals(2, view.getModel().getEntryEntity("entryentity").size());
		view.getControl("btnok").click();
		// Each returned item keeps its key and value and adds _Type_ ConfigItem, in row order.
		Map<String, Object> returned = (Map<String, Object>) view.getReturnedData();
		assertEquals("item1", returned.get("itemId"));
		assertEquals(List.of(Map.of("key", "color", "value", "red", "_Type_", "ConfigItem"),
				Map.of("key", "size", "value", "2", "_Type_", "ConfigItem")), returned.get("value"));
		assertTrue(view.isClosed());
	}

	@Test
	void jsonValueFillsTheRows() {
		FormView view = open("[{\"key\":\"k\",\"value\":\"v\"}]");
		DynamicObject row = view.getModel().getEntryEntity("entryentity").get(0);
		assertEquals("k=v", row.getString("fkey") + "=" + row.getString("fvalue"));
	}

	@Test
	void duplicateOrBlankKeysAreRefusedAndNoRowsJustCloses() {
		FormView view = open(List.of(Map.of("key", "a", "value", "1"), Map.of("key", "a", "value", "2")));
		// The first click fails on the repeated key a. The second row is then changed to key b
		// with a blank value, and the second click fails on that. Both errors accumulate, nothing
		// is returned and the form stays open.
		view.getControl("btnok").click();
		view.getModel().setValue("fkey", "b", 1);
		view.getModel().setValue("fvalue", " ", 1);
		view.getControl("btnok").click();
		assertEquals(List.of("属性名不能重复.", "属性名或属性值不能为空."), view.getShown("error"));
		assertNull(view.getReturnedData());
		assertFalse(view.isClosed());

		// With no value there are no rows, and OK closes the form without returning data.
		FormView empty = open(null);
		empty.getControl("btnok").click();
		assertTrue(empty.isClosed());
		assertNull(empty.getReturnedData());
	}
}
