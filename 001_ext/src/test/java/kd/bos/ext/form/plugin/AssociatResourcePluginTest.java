/*
 * Drives the ide_associatresource edit form and its tree list against rows for two clouds, three
 * apps, user app permissions and three resources, with user 7 as the current user. The tests check
 * the edit form's module combo, its save with a duplicate ctlid, the tree list's cloud and app
 * nodes and the list filtering they drive, and the list save that returns the selected resource to
 * the caller. open passes the same three custom parameters each time, and the list echoes them
 * back in its returned data.
 */
package kd.bos.ext.form.plugin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.mvc.FormView;
import kd.bos.mvc.ListView;
import kd.bos.orm.ORM;

class AssociatResourcePluginTest {
	static void sql(String sql) {
		DB.execute(DBRoute.basedata, sql);
	}

	static FormView open(String formId) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId(formId);
		parameter.setCustomParam("itemId", "item1");
		parameter.setCustomParam("metaType", "Ctl");
		parameter.setCustomParam("propertyName", "prop");
		return FormView.open(parameter);
	}

	@BeforeEach
	void data() {
		// Clearing all four tables means each test starts from exactly the rows inserted below.
		for (String table : new String[] { "T_PERM_USERAPP", "T_IDE_ASSOCIATRESOURCE", "T_BOS_DEVPORTAL_BIZAPP",
				"T_BOS_DEVPORTAL_BIZCLOUD" }) {
			sql("DELETE FROM " + table);
		}
		sql("INSERT INTO T_BOS_DEVPORTAL_BIZCLOUD VALUES ('c1', 'fi', 'Finance'), ('c2', 'hr', 'HR')");
		sql("INSERT INTO T_BOS_DEVPORTAL_BIZAPP (FID, FNUMBER, FNAME, FBIZCLOUDID) VALUES "
				+ "('a1', 'gl', 'GL', 'c1'), ('a2', 'ap', 'AP', 'c1'), ('a3', 'pay', 'Payroll', 'c2')");
		// User 7 may use apps a1 (cloud c1) and a3 (cloud c2). App a2 is granted only to user 8.
		sql("INSERT INTO T_PERM_USERAPP VALUES (7, 'a1'), (7, 'a3'), (8, 'a2')");
		// Resource 9 has no app.
		sql("INSERT INTO T_IDE_ASSOCIATRESOURCE VALUES (5, 'ctl5', 'Five', '1.0', 'js/five.js', 'a1'), "
				+ "(6, 'ctl6', 'Six', '1.0', 'js/six.js', 'a2'), (9, 'ctl9', 'Nine', '1.0', 'js/nine.js', NULL)");
		RequestContext.get().setUserId("7");
	}

	@Test
	void editFormOffersTheUsersAppsAndRefusesAnExistingKey() {
		FormView view = open("ide_associatresource");
		List<String> items = new ArrayList<>();
		for (ComboItem item : ((ComboEdit) view.getControl("module")).getComboItems()) {
			items.add(item.getCaption() + "=" + item.getValue());
		}
		// Each combo caption joins the cloud name and the app name with an underscore. Only the
		// apps user 7 is granted appear, so a2 is missing.
		assertEquals(List.of("Finance_GL=a1", "HR_Payroll=a3"), items);

		view.getModel().setValue("ctlid", "ctl5");
		// ctl5 already belongs to resource 5, so saving a new record with that key is refused and
		// the duplicate-id error is shown.
		assertFalse(view.invokeOperation("save"));
		assertEquals(List.of("id已经存在"), view.getShown("error"));
		// Saving record 5 itself still succeeds, so the duplicate check does not count the record
		// that owns the key.
		FormShowParameter edit = new FormShowParameter();
		edit.setFormId("ide_associatresource");
		edit.setPkId(5L);
		assertTrue(FormView.open(edit).invokeOperation("save"));
		view.getModel().setValue("ctlid", "ctl10");
		assertTrue(view.invokeOperation("save"));
		assertTrue(ORM.create().exists("ide_associatresource", view.getModel().getDataEntity().getPkValue()));
	}

	private static List<String> tree(List<TreeNode> nodes) {
		List<String> texts = new ArrayList<>();
		for (TreeNode node : nodes) {
			texts.add(node.getText() + tree(node.getChildren()));
		}
		return texts;
	}

	private static List<Object> shown(ListView view, Object node) {
		view.focusNode(node);
		List<Object> ids = new ArrayList<>();
		for (DynamicObject row : view.getList().getData()) {
			ids.add(row.getPkValue());
		}
		return ids;
	}

	@Test
	void treeListShowsCloudsAndPermittedAppsAndFiltersTheList() {
		ListView view = (ListView) open("ide_associatresource_list");
		TreeNode root = view.getTreeModel().getRoot();
		assertEquals("全部", root.getText());
		// tree appends each node's children, formatted the same way, after its text. Finance[GL[]]
		// therefore means cloud Finance holding one childless app, GL. Only granted apps appear
		// under their clouds.
		assertEquals(List.of("Finance[GL[]]", "HR[Payroll[]]"), tree(root.getChildren()));
		assertEquals(false, view.getVisible().get("flexpanel_treebtn"));
		// Refreshing the root id -1 returns the two cloud nodes, and refreshing cloud c1 returns
		// none.
		assertEquals(2, view.refreshNode("-1").size());
		assertTrue(view.refreshNode("c1").isEmpty());

		// The root and c1 show only resource 5, which is on app a1. c2 shows nothing, because its
		// app a3 has no resource. App node a2 shows resource 6 even though user 7 is not granted
		// a2. Resource 9 has no app and appears under no node.
		assertEquals(List.of(5L), shown(view, "-1"));
		assertEquals(List.of(5L), shown(view, "c1"));
		assertEquals(List.of(), shown(view, "c2"));
		assertEquals(List.of(6L), shown(view, "a2"));
	}

	@Test
	void saveReturnsTheSelectedResource() {
		ListView view = (ListView) open("ide_associatresource_list");
		view.itemClick("save");
		// With no row selected, save shows an error and leaves the list open.
		assertEquals(List.of("请选中一行."), view.getShown("error"));
		assertFalse(view.isClosed());

		view.getList().setSelectedRows(6L);
		view.itemClick("save");
		// The returned map repeats the three custom parameters. Under value it carries the
		// selected resource's fields, tagged with _Type_ AssociatResource.
		assertEquals(Map.of("itemId", "item1", "metaType", "Ctl", "propertyName", "prop", "value", Map.of("_Type_",
				"AssociatResource", "Id", "ctl6", "Name", "Six", "Version", "1.0", "JsPath", "js/six.js", "Module", "a2")),
				view.getReturnedData());
		assertTrue(view.isClosed());
	}
}
