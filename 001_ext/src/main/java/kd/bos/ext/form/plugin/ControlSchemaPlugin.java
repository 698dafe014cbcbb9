/*
 * Backs the control-schema bill form, where a developer uploads a zip of front-end resources and
 * saves it. afterUpload runs check(), which reads the archive from the temp file cache through
 * getFileInfo and requires a root-level index.js. It records the outcome in the page cache under
 * VALIDATE, plus ATTACH_FILES when the archive passes. On save, beforeDoOperation reads those
 * page-cache entries to allow or cancel the operation. afterDoOperation then builds a file list
 * from the cached uploads or the stored attachment and submits it to the MC service.
 * isNeedUploadAttachment decides whether uploads apply at all, which also drives form height and
 * attachment-panel visibility.
 */
package kd.bos.ext.form.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.lang3.ArrayUtils;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dc.mc.LoginMCService;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDException;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mc.webclient.File;
import kd.bos.mc.webclient.WebClientFiles;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.util.StringUtils;

/**
 * Registered as the attachment panel's upload listener, so afterUpload and afterRemove keep the
 * page cache in step with what the panel holds.
 */
public class ControlSchemaPlugin extends AbstractFormPlugin implements UploadListener {

	private static Log logger = LogFactory.getLog(ControlSchemaPlugin.class);

	/**
	 * 方案id字段
	 */
	private static final String KEY_SCHEMA_ID = "schemaid";
	/**
	 * 版本字段
	 */
	private static final String KEY_VERSION = "version";
	/**
	 * 附件panel
	 */
	private static final String KEY_ATTACHMENT = "attachmentpanelap";
	/**
	 * 控件方案单据标识
	 */
	private static final String KEY_BILL_ID = "ide_controlschema";

	/**
	 * 所属开发商ID
	 */
	private static final String KEY_ISVID = "isvid";
	/**
	 * 页面缓存中上传文件信息的键
	 */
	private static final String ATTACH_FILES = "fileInfos";
	/**
	 * 附件类型，前端资源js、jsx、css、less、图片等文件
	 */
	private static final List<String> FILE_TYPE = Arrays.asList(new String[] { ".js", ".jsx", ".css", ".less", ".gif", ".png", ".jpg", ".jpeg", ".html", ".tpl" });

	/**
	 * 页面缓存中上传文件校验结果的键
	 */
	private static final String VALIDATE = "validate";
	/**
	 * 主要用于出现校验错误，错误的具体信息
	 */
	private static final String VALIDATE_TIPS = "validate_tips";
	/**
	 * 非本开发商的方案时，禁用界面的控件
	 */
	private static final String SCHEMA_PANEL = "schemapanel";
	/**
	 * Disabled together with SCHEMA_PANEL and the attachment panel when the schema belongs to
	 * another developer.
	 */
	private static final String SAVE_BTN = "buttonap1";

	/**
	 * Message both shown and stored as VALIDATE_TIPS when an archive lists no files.
	 */
	private final static String getZipNull() {
		return ResManager.loadKDString("上传了一个空的压缩包", "ControlSchemaPlugin_0", "bos-ext-controls", new Object[0]);
	}

	/**
	 * Message used when no entry named exactly index.js sits at the archive root.
	 */
	private final static String getEntryFileNotExist() {
		return ResManager.loadKDString("上传的压缩包根目录没有index.js入口文件，请处理", "ControlSchemaPlugin_1", "bos-ext-controls", new Object[0]);
	}

	/**
	 * Must run before any upload, so that afterUpload and afterRemove fire for the attachment
	 * panel.
	 */
	@Override
	public void registerListener(EventObject e) {
		AttachmentPanel attachmentPanel = (AttachmentPanel) this.getView().getControl(KEY_ATTACHMENT);
		attachmentPanel.addUploadListener(this);
	}

	@Override
	public void loadCustomControlMetas(LoadCustomControlMetasArgs evt) {
		// 不需要上传附件时缩小表单高度
		String fid = (String) ((FormShowParameter) evt.getSource()).getCustomParam(MUTEX_OBJ_ID);
		// An existing bill's id arrives as the MUTEX_OBJ_ID custom parameter. Its stored isvid
		// decides, falling back to the current developer when empty; without the parameter, the
		// bill is treated as the current developer's.
		if (StringUtils.isNotEmpty(fid)) {
			DynamicObject dObject = BusinessDataServiceHelper.loadSingle(fid, KEY_BILL_ID);
			if (dObject != null) {
				String isvId = dObject.getString(KEY_ISVID);
				if (StringUtils.isEmpty(isvId)) {
					isvId = ISVServiceHelper.getISVInfo().getId();
				}
				if (!isNeedUploadAttachment(isvId)) {
					// The reduced height fits the form without the attachment panel, which
					// hideResourcePanel hides in the same cases.
					evt.setFormHeight("350px");
				}
			}
		} else {
			if (!isNeedUploadAttachment(ISVServiceHelper.getISVInfo().getId())) {
				evt.setFormHeight("350px");
			}
		}
	}

	/**
	 * Cancels save when a required archive is neither in the page cache nor already stored as an
	 * attachment, or when the latest upload failed check().
	 */
	public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
		// 获得请求的操作
		FormOperate fo = (FormOperate) evt.getSource();
		// 获得操作标识
		String opKey = fo.getOperateKey();

		if ("save".equals(opKey)) {
			String attachFiles = getPageCache().get(ATTACH_FILES);
			String isvIdFromModel = (String) this.getModel().getValue(KEY_ISVID);
			// getAttachmentDyn(null) matches any attachment of this bill in the panel, so a
			// previously saved archive meets the requirement without a new upload.
			if (this.isNeedUploadAttachment(isvIdFromModel) && StringUtils.isEmpty(attachFiles) && getAttachmentDyn(null) == null) {
				this.getView().showTipNotification(ResManager.loadKDString("请上传资源文件.", "ControlSchemaPlugin_2", "bos-ext-controls", new Object[0]));
				evt.setCancel(true);
				return;
			}
			// VALIDATE holds "true" or "false" from the latest afterUpload. When it is absent,
			// nothing was uploaded on this page and no check applies.
			String validateFromPageCache = getPageCache().get(VALIDATE);
			if (kd.bos.dataentity.utils.StringUtils.isNotEmpty(validateFromPageCache)) {
				if (!Boolean.valueOf(validateFromPageCache)) {
					this.getView().showErrorNotification(getPageCache().get(VALIDATE_TIPS));
					evt.setCancel(true);
					return;
				}
			}
		}
	}

	/**
	 * Only acts on save and only when uploads are required for the bill's developer.
	 */
	public void afterDoOperation(AfterDoOperationEventArgs evt) {
		String opKey = evt.getOperateKey();
		if ("save".equals(opKey)) {
			// 获取保存的文件，创建WebClientFiles
			String isvIdFromModel = (String) this.getModel().getValue(KEY_ISVID);
			if (!this.isNeedUploadAttachment(isvIdFromModel)) {
				return;
			}

			String attachFiles = getPageCache().get(ATTACH_FILES);
			List<Map<String, Object>> data = null;
			// New uploads come from the page cache as JSON maps with name and url. Otherwise the
			// first stored attachment is used, with its file id as the url.
			if (kd.bos.dataentity.utils.StringUtils.isNotEmpty(attachFiles)) {
				data = SerializationUtils.fromJsonString(attachFiles, List.class);
			} else {
				DynamicObject dynamicObject = getAttachmentDyn(null);
				if (dynamicObject == null) {
					return;
				}
				data = new ArrayList<Map<String, Object>>();
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("name", dynamicObject.getString("FAttachmentName"));
				item.put("url", dynamicObject.getString("FFileId"));
				data.add(item);
			}

			if (data != null && data.size() > 0) {

				for (Map<String, Object> map : data) {
					// Each entry's url is replaced by the encrypted full url of the stored
					// attachment of the same name whenever that lookup yields one.
					String downloadUrl = getDownloadURL(getUrlinFileService((String) map.get("name")));
					if (StringUtils.isNotEmpty(downloadUrl)) {
						map.put("url", downloadUrl);
					}

				}

				// A failed submission is logged and shown to the user, but the save operation
				// itself has already run.
				try {
					setWebClientFiles(getListFile(data));
				} catch (Exception e) {
					logger.error(e);
					this.getView().showErrMessage(getErrorMsg(e), ResManager.loadKDString("保存失败", "ControlSchemaPlugin_3", "bos-ext-controls", new Object[0]));
				}
			}

		}
	}

	/**
	 * A new bill gets the current developer as isvid inside hideResourcePanel, before panel
	 * visibility is decided.
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		this.hideResourcePanel();
	}

	@Override
	public void afterBindData(EventObject e) {
		this.hideResourcePanel();

		String isvIdFromModel = (String) this.getModel().getValue(KEY_ISVID);
		// The comparison ignores case. A schema owned by another developer becomes read-only, and
		// the notice is shown with the duration argument 3000.
		if (!ISVServiceHelper.getISVInfo().getId().equalsIgnoreCase(isvIdFromModel)) {
			this.getView().setEnable(false, new String[] { SCHEMA_PANEL });
			this.getView().setEnable(false, new String[] { SAVE_BTN });
			this.getView().setEnable(false, new String[] { KEY_ATTACHMENT });

			this.getView().showTipNotification(ResManager.loadKDString("非本开发商的控件方案不能修改", "ControlSchemaPlugin_4", "bos-ext-controls", new Object[0]), 3000);
		}

	}

	/**
	 * Checks the typed schema id against all saved bills. The tip's success flag is true only when
	 * no bill already has that id.
	 */
	public void propertyChanged(PropertyChangedArgs e) {
		String ctlKey = e.getProperty().getName();
		if (KEY_SCHEMA_ID.equals(ctlKey)) {
			// Only the first change-set entry is read.
			String value = (String) e.getChangeSet()[0].getNewValue();
			ORM orm = ORM.create();
			FieldTip tips = new FieldTip(FieldTip.FieldTipType.Warning, ctlKey, new LocaleString(ResManager.loadKDString("方案id已存在", "ControlSchemaPlugin_5", "bos-ext-controls", new Object[0])).toString());
			tips.setSuccess(!orm.exists(KEY_BILL_ID, new QFilter[] { new QFilter(KEY_SCHEMA_ID, "=", value) }));
			this.getView().showFieldTip(tips);
		}
	}

	/**
	 * Each upload event re-validates all of its URLs. Only a passing set replaces ATTACH_FILES, so
	 * after a failure the earlier list stays cached, but VALIDATE=false still blocks save.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void afterUpload(UploadEvent evt) {
		Object[] urls = evt.getUrls();

		if (urls != null && urls.length > 0) {
			List<Object> newFileInfos = new ArrayList<Object>(Arrays.asList(urls));
			boolean validate = check(newFileInfos);
			getPageCache().put(VALIDATE, Boolean.toString(validate));
			if (validate) {
				getPageCache().put(ATTACH_FILES, SerializationUtils.toJsonString(newFileInfos));
			}
		}
	}

	/**
	 * Removing an attachment bumps the version, e.g. 3 to 4, and drops cached uploads, so the next
	 * save falls back to whatever attachment is stored.
	 */
	@Override
	public void afterRemove(UploadEvent evt) {
		// 版本号加一
		Integer oldVersion = (Integer) this.getModel().getValue(KEY_VERSION);
		this.getModel().setValue(KEY_VERSION, oldVersion + 1);
		getPageCache().remove(ATTACH_FILES);
	}

	/**
	 * 校验上传的资源文件：压缩包不能为空，且根目录需包含入口文件index.js
	 * 
	 * @param newFileInfos
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private boolean check(List<Object> newFileInfos) {
		// Stops at the first failing archive. An empty archive returns false with its tip already
		// set by getFileInfo.
		if (newFileInfos == null) {
			return false;
		}

		for (Iterator<Object> it = newFileInfos.iterator(); it.hasNext();) {
			Map<String, Object> sourceData = (Map<String, Object>) it.next();

			// url进行解析，判断是否有文件，并判断入口文件index.js是否存在
			List<FileInfo> fileInfos = getFileInfo((String) sourceData.get("url"));

			if (fileInfos.size() == 0) {
				return false;
			} else {
				if (!this.checkEntryFileExist(fileInfos)) {
					this.getView().showErrorNotification(this.getEntryFileNotExist());
					getPageCache().put(VALIDATE_TIPS, this.getEntryFileNotExist());
					return false;
				}
			}

		}

		return true;
	}

	/**
	 * Holds one archive entry: its path inside the archive, its extension including the dot (null
	 * when there is none), and the entry itself.
	 */
	private class FileInfo {

		private String fullPath;
		private String suffix;
		private ZipEntry zipEntry;

		public FileInfo(String fullPath, String suffix, ZipEntry zipEntry) {
			super();
			this.fullPath = fullPath;
			this.suffix = suffix;
			this.zipEntry = zipEntry;
		}

		public String getFullPath() {
			return fullPath;
		}

		public void setFullPath(String fullPath) {
			this.fullPath = fullPath;
		}

		public String getSuffix() {
			return suffix;
		}

		public void setSuffix(String suffix) {
			this.suffix = suffix;
		}

		public ZipEntry getZipEntry() {
			return zipEntry;
		}

		public void setZipEntry(ZipEntry zipEntry) {
			this.zipEntry = zipEntry;
		}

	}

	/**
	 * 读取临时文件中的压缩包，列出其中的文件
	 * 
	 * @param url
	 * @return
	 */
	private List<FileInfo> getFileInfo(String url) {

		// The url serves as the temp file cache key. Entry names are decoded as UTF-8.
		logger.info("附件url:" + url);
		final String failedTips = new LocaleString(ResManager.loadKDString("下载文件失败", "ControlSchemaPlugin_6", "bos-ext-controls", new Object[0])).toString();

		InputStream in = getInputStreamByUrl(url);
		ZipInputStream zipInput = null;
		ZipEntry zipEntry = null;
		List<FileInfo> data = new ArrayList<FileInfo>();
		try {
			if (in != null) {
				zipInput = new ZipInputStream(in, Charset.forName("utf-8"));
				while ((zipEntry = zipInput.getNextEntry()) != null) {
					// Directory entries are skipped, so an archive holding only folders counts as
					// empty.
					if (zipEntry.isDirectory()) {
						continue;
					}

					String fileFullPath = zipEntry.getName();

					int idx = fileFullPath.lastIndexOf(".");
					// Extension starts at the last dot, e.g. "lib/a.min.js" gives ".js".
					String suffix = idx != -1 ? fileFullPath.substring(idx, fileFullPath.length()) : null;

					data.add(new FileInfo(fileFullPath, suffix, zipEntry));
				}

				if (data.size() == 0) {
					getPageCache().put(VALIDATE_TIPS, getZipNull());
					this.getView().showErrorNotification(getZipNull());
				}
			} else {
				// A null stream means the cache returned nothing for this url, so the list stays
				// empty and check() fails.
				this.getView().showErrMessage(ResManager.loadKDString("文件url: ", "ControlSchemaPlugin_7", "bos-ext-controls", new Object[0]) + url, failedTips);
			}
		} catch (Exception e) {
			// A broken archive lists nothing, so it fails the check.
			data.clear();
			this.getView().showErrMessage(e.getMessage() + "\r\n" + url, failedTips);
		} finally {
			// The zip stream is closed first. Closing the raw stream as well covers the case where
			// the zip wrapper was never created.
			try {
				if (zipInput != null) {
					zipInput.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				this.getView().showErrMessage(e.getMessage(), failedTips);
			}
		}
		return data;

	}

	/**
	 * Entry paths are compared whole, so only a root-level index.js counts; "src/index.js" or
	 * "Index.js" does not.
	 */
	private boolean checkEntryFileExist(List<FileInfo> fileInfos) {
		List<String> fileNames = new ArrayList<String>();
		fileInfos.forEach(fileInfo -> {
			fileNames.add(fileInfo.getFullPath());
		});
		return fileNames.contains("index.js");
	}

	private boolean isTempUrl(String url) {
		return kd.bos.dataentity.utils.StringUtils.isNotEmpty(url) && url.contains("configKey");
	}

	/**
	 * 文件名md5计算
	 * 
	 * @param str
	 * @return
	 */
	private String md5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Bytes come from the platform default charset.
			md.update(str.getBytes());
			return new BigInteger(1, md.digest()).toString(16);
		} catch (Exception e) {
			logger.error("计算md5出错：" + e.getMessage(), e);
			return null;
		}
	}

	/**
	 * 使用md5处理后的文件名
	 * 
	 * @param fileName
	 * @return
	 */
	private String getMd5FileName(String fileName) {
		if (kd.bos.dataentity.utils.StringUtils.isBlank(fileName)) {
			return "";
		}
		String suffix = "";
		String name = fileName;
		int index = fileName.lastIndexOf('.');
		if (-1 != index) {
			name = fileName.substring(0, index);
			suffix = fileName.substring(index);
		}
		name = this.md5(name) + suffix;
		return name;
	}

	/**
	 * 构造WebClientFiles的文件数据
	 * 
	 * @param data
	 * @return
	 */
	private List<File> getListFile(List<Map<String, Object>> data) {

		if (data != null) {
			List<File> listFile = new ArrayList<File>();

			data.forEach((json) -> {
				String url = (String) json.get("url");
				String fileName = (String) json.get("name");
				File file = new File();
				// Each file goes under moduleid/schemaid, with a hashed name, the file-service url
				// as its source, and needUpdate set.
				file.setDestPath(this.getModel().getValue("moduleid") + "/" + this.getModel().getValue("schemaid"));
				file.setName(getMd5FileName(fileName));
				file.setServerType("FS");
				file.setNeedUpdate(true);
				file.setFileServerPath(url);
				listFile.add(file);
			});

			return listFile;
		}

		return Collections.EMPTY_LIST;
	}

	/**
	 * 设置WebClientFiles 数据提交到MC服务
	 * 
	 * @param listFile
	 * @throws Exception
	 */
	private void setWebClientFiles(List<File> listFile) throws Exception {
		WebClientFiles client = new WebClientFiles();
		client.setDcid(RequestContext.get().getAccountId());
		client.setIsv(ISVServiceHelper.getISVInfo().getId());
		client.setKeys(getUniqueId(ATTACH_FILES));
		client.setTenantId(RequestContext.get().getTenantId());
		client.setFiles(listFile == null ? Collections.EMPTY_LIST : listFile);
		LoginMCService.create().setWebClientFiles(client);
	}

	private static final String MUTEX_OBJ_ID = "MUTEX_OBJ_ID";

	/**
	 * Finds the bill by MUTEX_OBJ_ID when that parameter is given, otherwise by the model's schema
	 * id. It then returns the first matching bos_attachment row, or null when either lookup finds
	 * nothing.
	 */
	private DynamicObject getAttachmentDyn(String name) {

		String schemaId = (String) this.getModel().getValue(KEY_SCHEMA_ID);
		String fid = (String) this.getView().getFormShowParameter().getCustomParam(MUTEX_OBJ_ID);

		QFilter[] filters = { new QFilter(KEY_SCHEMA_ID, "=", schemaId) };
		if (StringUtils.isNotEmpty(fid)) {
			filters = new QFilter[] { new QFilter("id", "=", fid) };
		}

		DynamicObject dyn = BusinessDataServiceHelper.loadSingle(KEY_BILL_ID, "id", filters);
		if (dyn != null) {
			ORM orm = ORM.create();
			// Matches attachments of this bill in this form's attachment panel, with the given file
			// name unless it is null. Only the first row is used.
			filters = new QFilter[] { new QFilter("FInterID", "=", dyn.getString("id")), new QFilter("FBillType", "=", this.getView().getFormShowParameter().getFormId()),
					new QFilter("fattachmentpanel", "=", KEY_ATTACHMENT) };
			if (name != null) {
				filters = ArrayUtils.add(filters, new QFilter("FAttachmentName", "=", name));
			}

			DynamicObjectCollection dynColl = orm.query("bos_attachment", filters);
			if (dynColl != null && !dynColl.isEmpty()) {
				return dynColl.get(0);
			}
		}
		return null;
	}

	/**
	 * 获取资源文件在文件服务中的地址
	 * 
	 * @return
	 */
	private String getUrlinFileService(String name) {
		DynamicObject dyn = getAttachmentDyn(name);
		if (dyn != null) {
			return dyn.getString("FFileId");
		}
		return null;
	}

	/**
	 * 将获取到的url进行转换，转换为加密后的附件完整地址
	 * 
	 * @param tempUrl
	 * @return
	 */
	private String getDownloadURL(String tempUrl) {
		if (StringUtils.isNotEmpty(tempUrl)) {
			return AttachmentServiceHelper.getEncreptURL(UrlService.getAttachmentFullUrl(encodeUrl(tempUrl)));
		}

		return tempUrl;
	}

	/**
	 * 将url进行编码
	 * 
	 * @param url
	 * @return
	 */
	private String encodeUrl(String url) {
		try {
			return kd.bos.dataentity.utils.StringUtils.isNotEmpty(url) ? URLEncoder.encode(url, "UTF-8") : url;
		} catch (UnsupportedEncodingException e) {
			logger.error(e);
			this.getView().showErrMessage(e.getMessage(), ResManager.loadKDString("url编码异常", "ControlSchemaPlugin_8", "bos-ext-controls", new Object[0]));
		}
		return url;
	}

	/**
	 * 由固定前缀、租户id和后缀组成的唯一键
	 * 
	 * @param suffix
	 * @return
	 */
	private String getUniqueId(String suffix) {
		return "_control_schema_" + RequestContext.get().getTenantId() + "_" + suffix;
	}

	/**
	 * 是否隐藏资源面板
	 */
	private void hideResourcePanel() {
		String isvId = (String) this.getModel().getValue(KEY_ISVID);
		if (StringUtils.isEmpty(isvId)) {
			isvId = ISVServiceHelper.getISVInfo().getId();
			this.getModel().setValue(KEY_ISVID, ISVServiceHelper.getISVInfo().getId());
		}

		if (!this.isNeedUploadAttachment(isvId)) {
			this.getView().setEnable(false, new String[] { KEY_ATTACHMENT });
			this.getView().setVisible(false, new String[] { KEY_ATTACHMENT });
		}
	}

	/**
	 * 是否需要 上传资源文件
	 * 
	 * @param isvId
	 * @return
	 */
	private boolean isNeedUploadAttachment(String isvId) {
		String isCustomerDevModel = System.getProperty("customerDevModel");
		if (kd.bos.dataentity.utils.StringUtils.isNotEmpty(isCustomerDevModel)) {
			return "false".equals(isCustomerDevModel);
		}

		return !"kingdee".equalsIgnoreCase(isvId) && ISVServiceHelper.getISVInfo().getId().equalsIgnoreCase(isvId);
	}

	/**
	 * For a KDException, joins its args, its message and its stack-trace text with CRLF; any other
	 * exception gives just its message.
	 */
	private String getErrorMsg(Exception e) {
		if (e == null) {
			return "";
		}
		if (e instanceof KDException) {
			KDException kde = (KDException) e;
			Object[] args = kde.getArgs();
			StringBuffer buf = new StringBuffer();
			if (args != null && args.length > 0) {
				for (Object o : args) {
					buf.append(o);
				}

			}
			return buf.toString() + "\r\n" + kde.getMessage() + "\r\n" + kde.getStackTraceMessage();

		}
		return e.getMessage();
	}

	/**
	 * 获取临时文件的输入流
	 * 
	 * @param url
	 * @return
	 */
	private InputStream getInputStreamByUrl(String url) {
		if (kd.bos.dataentity.utils.StringUtils.isNotEmpty(url)) {
			TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
			return cache.getInputStream(url);
		}
		return null;
	}

}
