/*
 * Tests the tblenable button of the image system list, where enable 'A' is enabled and 'B'
 * disabled. System 1 starts enabled, and the modify times (1000, 3000, 2000 ms) put the list in
 * the order 2, 3, 1. Enabling a system disables the others, updates once and lists it first. A bad
 * selection shows a tip and changes nothing. Answering Yes to the message box with id callBackId
 * enables the first selected row.
 */
package kd.bos.sysint.formplugin;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.FormView;
import kd.bos.mvc.ListView;

class ImageConfigListPluginTest {
	private ListView view;

	@BeforeEach
	void open() {
		DB.execute(DBRoute.basedata, "DELETE FROM T_BAS_IMAGECONFIG");
		DB.execute(DBRoute.basedata, "INSERT INTO T_BAS_IMAGECONFIG (FID, FNUMBER, FENABLE, FMODIFYTIME) VALUES "
				+ "(1, 'one', 'A', ?), (2, 'two', 'B', ?), (3, 'three', 'B', ?)", new Timestamp(1000), new Timestamp(3000),
				new Timestamp(2000));
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bas_imageconfig_list");
		view = (ListView) FormView.open(parameter);
	}

	/** The ids of the list's rows in the order shown, each with its enable state. */
	private List<String> rows() {
		// Each entry is the id followed by the enable state, for example "1A".
		List<String> rows = new ArrayList<>();
		for (DynamicObject row : view.getList().getData()) {
			rows.add(row.getPkValue() + row.getString("enable"));
		}
		return rows;
	}

	private void enable(Object... selected) {
		view.getList().setSelectedRows(selected);
		view.itemClick("tblenable");
	}

	@Test
	void enablingOneSystemDisablesTheOthersAndListsItFirst() {
		// At the start, enabled system 1 is listed last, after 2 (3000 ms) and 3 (2000 ms).
		assertEquals(List.of("2B", "3B", "1A"), rows());
		enable(3L);
		assertEquals(List.of("该影像系统启用成功"), view.getShown("success"));
		// Switching the enabled system is one update.
		assertEquals(1, view.getUpdateCount());
		assertEquals(List.of("3A", "2B", "1B"), rows());
	}

	@Test
	void badSelectionsShowTipsAndChangeNothing() {
		// Four bad selections in turn: none, two rows, unknown id 99, and system 1, which is
		// already enabled; each adds one tip.
		enable();
		enable(2L, 3L);
		enable(99L);
		enable(1L);
		assertEquals(List.of("请选择一项", "不支持批量操作，请重新选择数据", "获取影像系统信息失败！影像系统：99", "该影像系统已启用"),
				view.getShown("tip"));
		assertEquals(List.of("2B", "3B", "1A"), rows());
		assertEquals(0, view.getUpdateCount());
	}

	@Test
	void theOnlySystemIsEnabledWhateverIsSelected() {
		// With only system 1 left, and disabled, an empty selection still shows the tip, yet the
		// system ends enabled.
		DB.execute(DBRoute.basedata, "DELETE FROM T_BAS_IMAGECONFIG WHERE FID > 1");
		DB.execute(DBRoute.basedata, "UPDATE T_BAS_IMAGECONFIG SET FENABLE = 'B'");
		enable();
		assertEquals(List.of("1A"), rows());
		assertEquals(List.of("请选择一项"), view.getShown("tip"));
	}

	@Test
	void answeringYesSwitchesToTheFirstSelectedRow() {
		view.getList().setSelectedRows(2L, 3L);
		// Only a Yes answer to callBackId acts: No, and Yes to another id, change nothing.
		view.answerMessageBox("callBackId", MessageBoxResult.No);
		view.answerMessageBox("other", MessageBoxResult.Yes);
		assertEquals(List.of("2B", "3B", "1A"), rows());
		view.answerMessageBox("callBackId", MessageBoxResult.Yes);
		assertEquals(List.of("2A", "3B", "1B"), rows());
	}
}
