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
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.TypesContainer;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public class FormView implements IFormView {
	private static Map<String, JSONObject> forms;
	protected final FormShowParameter parameter;
	protected final JSONObject form;
	protected final FormDataModel model;
	protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
	private final Map<String, Control> controls = new HashMap<>();
	private final Map<String, List<String>> shown = new HashMap<>();
	private final List<FormShowParameter> shownForms = new ArrayList<>();
	private int updateCount;

	protected FormView(FormShowParameter parameter, JSONObject form) {
		this.parameter = parameter;
		this.form = form;
		this.model = new FormDataModel(EntityMetadataCache.getDataEntityType(form.getString("entity")));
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
		EventObject e = new EventObject(this);
		plugins.forEach(AbstractFormPlugin::initialize);
		plugins.forEach(p -> p.registerListener(e));
		bindData(e);
	}

	protected void bindData(EventObject e) {
		if (parameter.getPkId() != null) {
			model.load(parameter.getPkId());
		} else {
			plugins.forEach(p -> p.afterCreateNewData(e));
		}
		plugins.forEach(p -> p.afterBindData(e));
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

	// What the plug-ins did.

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

	public void showMessage(String message) {
		show("message", message);
	}

	public void showTipNotification(String message) {
		show("tip", message);
	}

	public void showSuccessNotification(String message) {
		show("success", message);
	}

	public void updateView() {
		updateCount++;
	}

	public void showForm(FormShowParameter parameter) {
		shownForms.add(parameter);
	}
}
