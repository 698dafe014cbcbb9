/*
 * Tests the btnsyscfg button of the external system list. With exactly one known system selected
 * that has a configuration page, the button opens that page modally for editing; any other
 * selection shows a message and opens nothing. System 1 uses page f1 (form bas_easconfig), and
 * system 2 has no page.
 */
package kd.bos.sysint.formplugin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.FormView;
import kd.bos.mvc.ListView;

class ExternalSysListPluginTest {
	private ListView view;

	@BeforeEach
	void open() {
		for (String table : new String[] { "T_BAS_DATAMAPPING", "T_BAS_POSITIONMAPPING", "T_BAS_DATATYPE",
				"T_BAS_EASCONFIG", "T_BAS_EXTERNALSYS", "T_BOS_FORMMETA" }) {
			DB.execute(DBRoute.basedata, "DELETE FROM " + table);
		}
		DB.execute(DBRoute.basedata, "INSERT INTO T_BOS_FORMMETA VALUES ('f1', 'bas_easconfig', 'EAS config')");
		DB.execute(DBRoute.basedata, "INSERT INTO T_BAS_EXTERNALSYS (FID, FNUMBER, FCFGPAGEIDID) VALUES (1, 'eas', 'f1'), (2, 'none', NULL)");
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bas_externalsys_list");
		view = (ListView) FormView.open(parameter);
	}

	/**
	 * getShown returns every message shown so far on the view, so callers read the newest one by
	 * position.
	 */
	private List<String> configure(Object... selected) {
		view.getList().setSelectedRows(selected);
		view.itemClick("btnsyscfg");
		return view.getShown("message");
	}

	@Test
	void configurationPageOpensModalOnTheSystem() {
		// Configuration record 50 belongs to system 1, so the page opens on pk 50, and the system
		// id and pk are also passed as custom parameters.
		DB.execute(DBRoute.basedata, "INSERT INTO T_BAS_EASCONFIG VALUES (50, 1)");
		assertTrue(configure(1L).isEmpty());
		FormShowParameter shown = view.getShownForms().get(0);
		assertEquals("bas_easconfig", shown.getFormId());
		assertEquals(50L, shown.getPkId());
		assertEquals(OperationStatus.EDIT, shown.getStatus());
		assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
		assertEquals(Map.of("isOpenNewWindow", true, "externalSysID", 1L, "pkId", 50L), shown.getCustomParams());

		// With no configuration record the page still opens, but with no pk.
		DB.execute(DBRoute.basedata, "DELETE FROM T_BAS_EASCONFIG");
		configure(1L);
		assertNull(view.getShownForms().get(1).getPkId());
	}

	@Test
	void noOrManyRowsAnUnknownSystemOrNoPageShowAMessage() {
		// No selection, two rows, unknown id 99, and system 2 without a page each add one message,
		// at positions 0 to 3.
		assertEquals(List.of("请选择一个外部系统。"), configure());
		assertEquals("请选择一个外部系统。", configure(1L, 2L).get(1));
		assertEquals("获取外部系统配置失败。外部系统：99", configure(99L).get(2));
		assertEquals("请先配置外部系统配置页面。", configure(2L).get(3));
		assertTrue(view.getShownForms().isEmpty());
	}
}
