// Stand-in for the platform's form engine and view. It opens a form of the parts' forms.json by
// id: builds the model and the typed controls, creates the plug-ins and fires their events as the
// platform does. The caller then acts as a user would and reads what the plug-ins did.
package kd.bos.mvc;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.BindingContext;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class FormView implements IFormView {
	private static Map<String, JSONObject> forms;
	protected final FormShowParameter parameter;
	protected final JSONObject form;
	protected final FormDataModel model;
	protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
	private final Map<String, Control> controls = new LinkedHashMap<>();
	private final Map<String, List<String>> shown = new HashMap<>();
	private final List<FormShowParameter> shownForms = new ArrayList<>();
	private final List<FieldTip> fieldTips = new ArrayList<>();
	private final Map<String, Boolean> visible = new HashMap<>();
	private final Map<String, Boolean> enabled = new HashMap<>();
	private final Map<String, String> pageCache = new HashMap<>();
	private final Map<String, Map<String, Object>> controlMetadata = new HashMap<>();
	private int updateCount;
	private String formHeight;
	private Object returnedData;
	private boolean closed;

	protected FormView(FormShowParameter parameter, JSONObject form) {
		this(parameter, form, new FormDataModel(EntityMetadataCache.getDataEntityType(form.getString("entity")),
				form.getJSONObject("entries")));
	}

	private FormView(FormShowParameter parameter, JSONObject form, FormDataModel model) {
		this.parameter = parameter;
		this.form = form;
		this.model = model;
		JSONObject typed = form.getJSONObject("controls");
		if (typed != null) {
			typed.forEach((key, type) -> control(key, (Control) TypesContainer.createInstance((String) type)));
		}
	}

	private static synchronized JSONObject form(String formId) {
		if (forms == null) {
			forms = new HashMap<>();
			for (String part : DB.PARTS) {
				try (InputStream in = FormView.class.getClassLoader().getResourceAsStream("parts/" + part + "/forms.json")) {
					if (in != null) {
						for (Object f : JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8))) {
							forms.put(((JSONObject) f).getString("id"), (JSONObject) f);
						}
					}
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		JSONObject form = forms.get(formId);
		if (form == null) {
			throw new IllegalArgumentException("No form " + formId);
		}
		return form;
	}

	/** Opens the form that the parameter names, as the platform would. */
	public static FormView open(FormShowParameter parameter) {
		JSONObject form = form(parameter.getFormId());
		FormView view = form.getString("kind").endsWith("list") ? new ListView(parameter, form) : new FormView(parameter, form);
		view.start();
		return view;
	}

	/**
	 * Opens a form that a user designed: the entity type is made from the fields' properties, the
	 * controls are the controls' runtime controls.
	 */
	public static FormView open(FormMetadata metadata, FormShowParameter parameter) {
		DynamicObjectType type = new DynamicObjectType(parameter.getFormId(), null);
		metadata.getEntityMetadata().getRootEntity().registerProperty(type);
		JSONObject form = new JSONObject();
		form.put("plugins", List.of());
		FormView view = new FormView(parameter, form, new FormDataModel(type, null));
		for (ControlAp<?> ap : metadata.getItems()) {
			view.control(ap.getKey(), ap.buildRuntimeControl());
		}
		view.start();
		return view;
	}

	private Control control(String key, Control control) {
		control.setKey(key);
		control.setView(this);
		controls.put(key, control);
		return control;
	}

	private void start() {
		for (Object name : form.getJSONArray("plugins")) {
			AbstractFormPlugin plugin = (AbstractFormPlugin) TypesContainer.createInstance((String) name);
			plugin.setView(this);
			plugins.add(plugin);
		}
		LoadCustomControlMetasArgs metas = new LoadCustomControlMetasArgs(parameter);
		plugins.forEach(p -> p.loadCustomControlMetas(metas));
		formHeight = metas.getFormHeight();
		EventObject e = new EventObject(this);
		plugins.forEach(AbstractFormPlugin::initialize);
		plugins.forEach(p -> p.registerListener(e));
		bindData(e);
	}

	protected void bindData(EventObject e) {
		if (parameter.getPkId() != null) {
			model.load(parameter.getPkId());
			loadAttachments();
		} else {
			plugins.forEach(p -> p.afterCreateNewData(e));
		}
		plugins.forEach(p -> p.afterBindData(e));
		bindControls();
		model.listen(evt -> {
			DynamicObjectType type = model.getDataEntityType();
			DynamicProperty property = type.getProperty(evt.getPropertyName());
			PropertyChangedArgs args = new PropertyChangedArgs(property, new ChangeData[] { new ChangeData(evt.getNewValue()) });
			plugins.forEach(p -> p.propertyChanged(args));
			bind(controls.get(evt.getPropertyName()));
		});
	}

	// What the user does.

	public void itemClick(String itemKey) {
		plugins.forEach(p -> p.itemClick(new ItemClickEvent(getControl("toolbarap"), itemKey)));
	}

	public void answerMessageBox(String callBackId, MessageBoxResult result) {
		for (AbstractFormPlugin p : plugins) {
			if (p instanceof IConfirmCallBack) {
				((IConfirmCallBack) p).confirmCallBack(new MessageBoxClosedEvent(this, callBackId, result));
			}
		}
	}

	private void bindControls() {
		new ArrayList<>(controls.values()).forEach(this::bind);
	}

	private void bind(Control control) {
		if (control instanceof FieldEdit) {
			((FieldEdit) control).bindData(new BindingContext(model.getDataEntity()));
		}
	}

	/** The user picks records in the lookup of a base-data field and closes it. */
	public void closeLookup(String key, Object... primaryKeys) {
		ListSelectedRowCollection rows = new ListSelectedRowCollection();
		for (Object pk : primaryKeys) {
			rows.add(new ListSelectedRow(pk));
		}
		model.setValue(key, primaryKeys.length == 0 ? null : primaryKeys[0]);
		((BasedataEdit) getControl(key)).closedCallBack(new ClosedCallBackEvent(this, primaryKeys.length == 0 ? null : rows));
	}

	/** Runs an operation: unless a plug-in cancels it, save or delete the data through the ORM. */
	public boolean invokeOperation(String operateKey) {
		FormOperate operate = new FormOperate(operateKey);
		ListSelectedRowCollection selected = this instanceof IListView ? ((IListView) this).getSelectedRows()
				: new ListSelectedRowCollection();
		BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate, selected);
		plugins.forEach(p -> p.beforeDoOperation(before));
		if (before.isCancel()) {
			return false;
		}
		if ("save".equals(operateKey)) {
			save();
		} else if ("delete".equals(operateKey)) {
			if (selected.isEmpty()) {
				delete(model.getDataEntityType(), model.getDataEntity().getPkValue());
			}
			selected.forEach(row -> delete(model.getDataEntityType(), row.getPrimaryKeyValue()));
		}
		AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey);
		plugins.forEach(p -> p.afterDoOperation(after));
		return true;
	}

	/** Fills the attachment panels with the record's stored attachments. */
	private void loadAttachments() {
		for (Control control : controls.values()) {
			if (control instanceof AttachmentPanel) {
				AttachmentPanel panel = (AttachmentPanel) control;
				panel.getFiles().clear();
				panel.getRemoved().clear();
				QFilter[] filters = { new QFilter("interid", "=", String.valueOf(model.getDataEntity().getPkValue())),
						new QFilter("billtype", "=", parameter.getFormId()), new QFilter("attachmentpanel", "=", panel.getKey()) };
				for (DynamicObject stored : ORM.create().query("bos_attachment", filters)) {
					panel.getFiles().add(Map.of("name", stored.getString("attachmentname"), "url", stored.getString("fileid"),
							"id", stored.getPkValue()));
				}
			}
		}
	}

	/**
	 * Saves the data; in its attachment panels, the uploaded files become the bill's attachments and
	 * the stored ones the user removed are deleted.
	 */
	private void save() {
		DynamicObject data = model.getDataEntity();
		ORM orm = ORM.create();
		if (data.getPkValue() == null) {
			orm.insert(data);
		} else {
			orm.update(data);
		}
		for (Control control : controls.values()) {
			if (control instanceof AttachmentPanel) {
				for (Map<String, Object> removed : ((AttachmentPanel) control).getRemoved()) {
					delete(EntityMetadataCache.getDataEntityType("bos_attachment"), removed.get("id"));
				}
				for (Map<String, Object> file : ((AttachmentPanel) control).getFiles()) {
					if (file.containsKey("id")) {
						continue;
					}
					DynamicObject attachment = new DynamicObject(EntityMetadataCache.getDataEntityType("bos_attachment"));
					attachment.set("interid", data.getPkValue());
					attachment.set("billtype", parameter.getFormId());
					attachment.set("attachmentpanel", control.getKey());
					attachment.set("attachmentname", file.get("name"));
					attachment.set("fileid", "/" + RequestContext.get().getAccountId() + "/" + parameter.getFormId() + "/"
							+ data.getPkValue() + "/" + file.get("name"));
					orm.insert(attachment);
				}
			}
		}
		loadAttachments();
	}

	private void delete(DynamicObjectType type, Object pk) {
		DB.execute(DBRoute.basedata, "DELETE FROM " + type.getAlias() + " WHERE " + type.getPrimaryKey().getAlias() + " = ?", pk);
	}

	// What the plug-ins did.

	public List<FieldTip> getFieldTips() {
		return fieldTips;
	}

	public Map<String, Boolean> getVisible() {
		return visible;
	}

	public Map<String, Boolean> getEnabled() {
		return enabled;
	}

	public String getFormHeight() {
		return formHeight;
	}

	public Object getReturnedData() {
		return returnedData;
	}

	public boolean isClosed() {
		return closed;
	}

	public List<String> getShown(String kind) {
		return shown.getOrDefault(kind, List.of());
	}

	private void show(String kind, String text) {
		shown.computeIfAbsent(kind, k -> new ArrayList<>()).add(text);
	}

	public List<FormShowParameter> getShownForms() {
		return shownForms;
	}

	public int getUpdateCount() {
		return updateCount;
	}

	// IFormView

	public Control getControl(String key) {
		Control control = controls.get(key);
		return control != null ? control : control(key, new Control());
	}

	public FormDataModel getModel() {
		return model;
	}

	public FormShowParameter getFormShowParameter() {
		return parameter;
	}

	/**
	 * Like the other show methods, this only records the text under its kind for getShown, where
	 * the platform shows it to the user.
	 */
	public void showMessage(String message) {
		show("message", message);
	}

	public void showTipNotification(String message) {
		show("tip", message);
	}

	/**
	 * The duration is ignored and the tip is only recorded under "tip", where the platform shows
	 * it on the client for that time.
	 */
	public void showTipNotification(String message, Integer duration) {
		show("tip", message);
	}

	public void showErrMessage(String message, String title) {
		show("errMessage", title + ": " + message);
	}

	public void showErrorNotification(String message) {
		show("error", message);
	}

	public void showFieldTip(FieldTip tip) {
		fieldTips.add(tip);
	}

	/**
	 * Only records the flag for each key, which getVisible reads; unlike the platform, no control
	 * is shown or hidden.
	 */
	public void setVisible(Boolean value, String... keys) {
		for (String key : keys) {
			visible.put(key, value);
		}
	}

	public void setEnable(Boolean value, String... keys) {
		for (String key : keys) {
			enabled.put(key, value);
		}
	}

	/**
	 * Only keeps the data for getReturnedData; unlike the platform, no parent form receives it.
	 */
	public void returnDataToParent(Object data) {
		returnedData = data;
	}

	/**
	 * Only sets the flag that isClosed reads; unlike the platform, the form stays open.
	 */
	public void close() {
		closed = true;
	}

	public IPageCache getPageCache() {
		return new IPageCache() {
			public String get(String key) {
				return pageCache.get(key);
			}

			public void put(String key, String value) {
				pageCache.put(key, value);
			}

			public void remove(String key) {
				pageCache.remove(key);
			}
		};
	}

	public void showSuccessNotification(String message) {
		show("success", message);
	}

	/** Binds the controls to the data again. */
	public void updateView() {
		updateCount++;
		bindControls();
	}

	/**
	 * Merges the entries into the map that getControlMetadata returns, where the platform sends
	 * the change to the client control.
	 */
	public void updateControlMetadata(String key, Map<String, Object> metadata) {
		controlMetadata.computeIfAbsent(key, k -> new HashMap<>()).putAll(metadata);
	}

	public Map<String, Map<String, Object>> getControlMetadata() {
		return controlMetadata;
	}

	/**
	 * Only records the parameter for getShownForms; unlike the platform, no form is opened.
	 */
	public void showForm(FormShowParameter parameter) {
		shownForms.add(parameter);
	}
}
