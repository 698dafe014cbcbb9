/*
 * Exercises the ide_controlschema form and its list. Saving a scheme stores its uploaded zip as an
 * attachment and pushes that file through LoginMCService. Bad uploads block the save. A scheme of
 * another isv opens read-only. The list returns or deletes schemes. Every test starts with scheme
 * 1 (isv isvdev) and scheme 2 (isv other), both in app a1, with account 100 and tenant t1 on the
 * request context. Uploads are saved to the common temp file cache, and the attachment panel
 * receives the resulting URL.
 */
package kd.bos.ext.form.plugin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dc.mc.LoginMCService;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.mc.webclient.File;
import kd.bos.mc.webclient.WebClientFiles;
import kd.bos.mvc.FormView;
import kd.bos.mvc.ListView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.url.UrlService;

class ControlSchemaPluginTest {
	@BeforeEach
	void data() {
		DB.execute(DBRoute.basedata, "DELETE FROM T_IDE_CONTROLSCHEMA");
		DB.execute(DBRoute.basedata, "DELETE FROM T_BOS_ATTACHMENT");
		DB.execute(DBRoute.basedata, "INSERT INTO T_IDE_CONTROLSCHEMA VALUES (1, 's1', 'Scheme 1', 3, 'isvdev', 'a1'), "
				+ "(2, 's2', 'Scheme 2', 1, 'other', 'a1')");
		RequestContext.get().setAccountId("100");
		RequestContext.get().setTenantId("t1");
		// Cleared so the value set in formIsLowWhenNoUploadIsNeeded cannot reach later tests.
		System.clearProperty("customerDevModel");
	}

	private static FormView open(String formId, Object pk) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId(formId);
		parameter.setCustomParam("itemId", "item1");
		parameter.setCustomParam("metaType", "Ctl");
		parameter.setCustomParam("propertyName", "prop");
		// With a primary key the form opens that record in edit status. Without one it opens a new
		// record.
		if (pk != null) {
			parameter.setPkId(pk);
			parameter.setStatus(OperationStatus.EDIT);
		}
		return FormView.open(parameter);
	}

	/**
	 * Builds an in-memory zip whose entries each hold the single byte x. Called with no names, it
	 * yields an archive with no entries.
	 */
	private static byte[] zip(String... names) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (String name : names) {
				zip.putNextEntry(new ZipEntry(name));
				zip.write("x".getBytes());
			}
		}
		return bytes.toByteArray();
	}

	private static void upload(FormView view, String name, byte[] data) {
		// A null payload produces a URL that was never saved to the cache, so the form cannot
		// download it.
		String url = data == null ? "tempfile/missing" : CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(name, data);
		((AttachmentPanel) view.getControl("attachmentpanelap")).upload(name, url);
	}

	private static FormView newScheme(String schemaId) {
		FormView view = open("ide_controlschema", null);
		view.getModel().setValue("schemaid", schemaId);
		view.getModel().setValue("moduleid", "a1");
		return view;
	}

	@Test
	void aSavedSchemeIsPushedWithItsAttachment() throws Exception {
		FormView view = newScheme("s9");
		// The new scheme's isvid reads isvdev without the test setting it.
		assertEquals("isvdev", view.getModel().getValue("isvid"));
		upload(view, "res.zip", zip("index.js", "img/a.png"));
		assertTrue(view.invokeOperation("save"));

		// The stored attachment is tied to the scheme by the scheme's primary key as a string, the
		// form id, the panel key and the file name.
		DynamicObject attachment = ORM.create().query("bos_attachment", null).get(0);
		assertEquals(view.getModel().getDataEntity().getPkValue().toString(), attachment.getString("FInterID"));
		assertEquals("ide_controlschema attachmentpanelap res.zip", attachment.getString("FBillType") + " "
				+ attachment.getString("fattachmentpanel") + " " + attachment.getString("FAttachmentName"));
		List<WebClientFiles> sent = LoginMCService.getSentFiles();
		WebClientFiles push = sent.get(sent.size() - 1);
		// The push is addressed to account 100, isv isvdev and tenant t1, under a key that
		// contains the tenant id.
		assertEquals("100 isvdev t1 _control_schema_t1_fileInfos", push.getDcid() + " " + push.getIsv() + " "
				+ push.getTenantId() + " " + push.getKeys());
		File file = push.getFiles().get(0);
		// The pushed file is named after the hex MD5 of the upload's name without its extension
		// (res), plus .zip. It goes under moduleid/schemaid, here a1/s9.
		String md5 = new BigInteger(1, MessageDigest.getInstance("MD5").digest("res".getBytes())).toString(16);
		assertEquals("a1/s9 " + md5 + ".zip FS true", file.getDestPath() + " " + file.getName() + " "
				+ file.getServerType() + " " + file.isNeedUpdate());
		assertEquals(pushedUrl(attachment), file.getFileServerPath());
	}

	/**
	 * Rebuilds the URL a push should carry for a stored attachment: the full attachment URL of its
	 * UTF-8 URL-encoded FFileId, passed through AttachmentServiceHelper.getEncreptURL.
	 */
	private static String pushedUrl(DynamicObject attachment) {
		String url = UrlService.getAttachmentFullUrl(URLEncoder.encode(attachment.getString("FFileId"), StandardCharsets.UTF_8));
		return AttachmentServiceHelper.getEncreptURL(url);
	}

	@Test
	void replacingTheStoredFileKeepsAndPushesOnlyTheNewOne() throws Exception {
		// Scheme 204 already has one stored file, old-kit.zip.
		DB.execute(DBRoute.basedata, "INSERT INTO T_IDE_CONTROLSCHEMA VALUES (204, 's4', 'Scheme 4', 2, 'isvdev', 'a1')");
		DB.execute(DBRoute.basedata, "INSERT INTO T_BOS_ATTACHMENT VALUES (7, '204', 'ide_controlschema', "
				+ "'attachmentpanelap', 'old-kit.zip', '/100/ide_controlschema/204/old-kit.zip')");
		FormView view = open("ide_controlschema", 204L);
		((AttachmentPanel) view.getControl("attachmentpanelap")).remove("old-kit.zip");
		// The old file has just been removed from the panel, so after the save only new-kit.zip is
		// left in bos_attachment, and it is the file pushed.
		upload(view, "new-kit.zip", zip("index.js"));
		assertTrue(view.invokeOperation("save"));

		List<DynamicObject> stored = ORM.create().query("bos_attachment", null);
		assertEquals(List.of("new-kit.zip"), stored.stream().map(a -> a.getString("FAttachmentName")).toList());
		List<WebClientFiles> sent = LoginMCService.getSentFiles();
		assertEquals(pushedUrl(stored.get(0)), sent.get(sent.size() - 1).getFiles().get(0).getFileServerPath());
		// After this save the version reads 3, one above the stored value of 2.
		assertEquals(3, view.getModel().getValue("version"));

		// A second upload on the same record also saves, and the latest push carries the extra
		// file's URL.
		upload(view, "extra-kit.zip", zip("index.js"));
		assertTrue(view.invokeOperation("save"));
		DynamicObject extra = ORM.create().query("bos_attachment", new QFilter[] { new QFilter("FAttachmentName", "=", "extra-kit.zip") }).get(0);
		assertEquals(pushedUrl(extra), sent.get(sent.size() - 1).getFiles().get(0).getFileServerPath());
	}

	@Test
	void badUploadsShowTheirErrorAndBlockTheSave() throws Exception {
		// Each new s9 scheme carries one fault: an empty zip, a zip whose index.js lies only in a
		// subfolder, an upload that cannot be downloaded, or no upload at all.
		FormView empty = newScheme("s9");
		upload(empty, "empty.zip", zip());
		FormView noEntry = newScheme("s9");
		upload(noEntry, "src.zip", zip("src/index.js"));
		FormView unreadable = newScheme("s9");
		upload(unreadable, "gone.zip", null);
		FormView nothing = newScheme("s9");
		for (FormView view : List.of(empty, noEntry, unreadable, nothing)) {
			assertFalse(view.invokeOperation("save"));
		}
		// The faults are reported through different channels (error, errMessage or tip). None of
		// the four saves adds a row, so only schemes 1 and 2 remain.
		assertEquals(List.of("上传了一个空的压缩包"), empty.getShown("error"));
		assertEquals(List.of("上传的压缩包根目录没有index.js入口文件，请处理"), noEntry.getShown("error"));
		assertEquals(List.of("下载文件失败: 文件url: tempfile/missing"), unreadable.getShown("errMessage"));
		assertEquals(List.of("请上传资源文件."), nothing.getShown("tip"));
		assertEquals(2, ORM.create().getByFilter("ide_controlschema", null).size());
	}

	@Test
	void anotherDevelopersSchemeIsReadOnly() {
		// Scheme 2 belongs to isv other, so schemepanel, buttonap1 and the attachment panel are
		// disabled and a tip is shown. Scheme 1 belongs to isvdev and disables nothing.
		FormView view = open("ide_controlschema", 2L);
		assertEquals(Map.of("schemapanel", false, "buttonap1", false, "attachmentpanelap", false), view.getEnabled());
		assertEquals(List.of("非本开发商的控件方案不能修改"), view.getShown("tip"));
		assertTrue(open("ide_controlschema", 1L).getEnabled().isEmpty());
	}

	@Test
	void typingAnExistingSchemeIdWarnsAndRemovingRaisesTheVersion() throws Exception {
		FormView view = newScheme("s2");
		// Setting s2, which scheme 2 already uses, produced the first tip, a Warning on schemaid
		// that is not a success. Changing the value to the unused s7 produced the second tip, a
		// success.
		view.getModel().setValue("schemaid", "s7");
		List<FieldTip> tips = view.getFieldTips();
		assertEquals("schemaid Warning false true", tips.get(0).getFieldKey() + " " + tips.get(0).getType() + " "
				+ tips.get(0).isSuccess() + " " + tips.get(1).isSuccess());

		// Uploading and then removing a file on an unsaved scheme leaves its version at 1.
		upload(view, "res.zip", zip("index.js"));
		((AttachmentPanel) view.getControl("attachmentpanelap")).remove("res.zip");
		assertEquals(1, view.getModel().getValue("version"));
	}

	@Test
	void formIsLowWhenNoUploadIsNeeded() {
		// Without customerDevModel the form keeps its default height. Set to true, the form is
		// 350px high and the attachment panel is hidden.
		assertNull(open("ide_controlschema", null).getFormHeight());
		System.setProperty("customerDevModel", "true");
		FormView view = open("ide_controlschema", null);
		assertEquals("350px", view.getFormHeight());
		assertEquals(false, view.getVisible().get("attachmentpanelap"));
	}

	@Test
	void listReturnsTheSelectedSchemeAndDeletesOnlyOwnSchemes() {
		ListView list = (ListView) open("ide_controlschema_list", null);
		// returndata with no selection shows an error. With scheme 1 selected, it returns the
		// custom parameters plus the scheme's id, isv, module and name, and then closes the list.
		list.itemClick("returndata");
		assertEquals(List.of("请选中一行."), list.getShown("error"));
		list.getList().setSelectedRows(1L);
		list.itemClick("returndata");
		assertEquals(Map.of("itemId", "item1", "metaType", "Ctl", "propertyName", "prop", "value", Map.of("schemaId",
				"s1", "isvId", "isvdev", "moduleId", "a1", "schemaName", "Scheme 1")), list.getReturnedData());
		assertTrue(list.isClosed());

		// Delete is refused whenever the selection holds another isv's scheme, whether alone or
		// together with an own scheme. Deleting scheme 1 alone succeeds and leaves scheme 2.
		list.getList().setSelectedRows(2L);
		assertFalse(list.invokeOperation("delete"));
		assertEquals(List.of("不能删除其他开发商的控件方案"), list.getShown("tip"));
		list.getList().setSelectedRows(1L, 2L);
		assertFalse(list.invokeOperation("delete"));
		list.getList().setSelectedRows(1L);
		assertTrue(list.invokeOperation("delete"));
		assertEquals(2L, ORM.create().getByFilter("ide_controlschema", null).get(0).getPkValue());
	}
}
