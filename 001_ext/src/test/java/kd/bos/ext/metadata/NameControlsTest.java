/*
 * Builds a person form in code and checks it from the designer through to data entry. The form has
 * the international name field fullname, and the name entity name1 binds six segment fields to it.
 * The tests cover designer metadata, build checks, runtime behaviour while a name is entered, the
 * map and media controls, and NameControlUtil. The database holds two name configs. Config 100
 * lists lastname then firstname. Config 200 lists title, firstname, middlename and a lastname
 * flagged TRUE, which the form makes required. Format 10 uses config 100, and format 20 uses
 * config 200. Country 1 offers style 10, and country 2 offers styles 10 and 20.
 */
package kd.bos.ext.metadata;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.ext.form.control.MapControl;
import kd.bos.ext.form.control.events.NameSegEnum;
import kd.bos.ext.metadata.entity.NameCombineEntity;
import kd.bos.ext.metadata.entity.businessfield.I18nNameField;
import kd.bos.ext.metadata.entity.businessfield.NameSegBasedataField;
import kd.bos.ext.metadata.entity.businessfield.NameSegComboField;
import kd.bos.ext.metadata.entity.businessfield.NameSegTextField;
import kd.bos.ext.metadata.entity.property.I18nNameProp;
import kd.bos.ext.metadata.entity.property.NameSegBasedataProp;
import kd.bos.ext.metadata.form.control.MapControlAp;
import kd.bos.ext.metadata.form.control.MediaAp;
import kd.bos.ext.metadata.form.control.NameSegFieldAp;
import kd.bos.ext.metadata.form.field.I18nNameFieldEdit;
import kd.bos.ext.metadata.form.field.NameSegBasedataFieldEdit;
import kd.bos.ext.utils.NameControlUtil;
import kd.bos.form.BindingContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.mvc.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

class NameControlsTest {
	@BeforeAll
	static void data() {
		for (String sql : new String[] { "INSERT INTO T_CTS_NAMECONFIG VALUES (100, 'eastern'), (200, 'western')",
				"INSERT INTO T_CTS_NAMECONFIGFIELD VALUES (100, 1, 'lastname', 'Last name', NULL, FALSE, NULL), "
						+ "(100, 2, 'firstname', 'First name', 'Given name', FALSE, NULL), (200, 1, 'title', 'Title', NULL, FALSE, 'Dr,Ms'), "
						+ "(200, 2, 'firstname', 'First name', 'Given name', FALSE, NULL), (200, 3, 'middlename', 'Middle name', NULL, FALSE, NULL), "
						+ "(200, 4, 'lastname', 'Last name', NULL, TRUE, NULL)",
				"INSERT INTO T_CTS_NAMECONFIGFORMAT VALUES (10, 'e', 'Eastern', 100, FALSE), (20, 'w', 'Given family', 200, TRUE)",
				"INSERT INTO T_BD_COUNTRY VALUES (1, 'CN', 'China', 10), (2, 'US', 'USA', 20)",
				"INSERT INTO T_BD_COUNTRYNAMESTYLE VALUES (1, 10), (2, 10), (2, 20)" }) {
			DB.execute(DBRoute.basedata, sql);
		}
	}

	/**
	 * Sets the id and key, uses the key as the name too, and returns the element with its own type
	 * so that calls can be chained.
	 */
	private static <T extends AbstractElement> T element(T element, String id, String key) {
		element.setId(id);
		element.setKey(key);
		element.setName(new LocaleString(key));
		return element;
	}

	/**
	 * Each segment's id packs its stable key with the field id s_<key>, and the field also records
	 * its name entity's id. Each field class has its own setters, so the runtime type picks the
	 * cast. Any field that is neither basedata nor text is cast to the combo field.
	 */
	private static void segment(NameCombineEntity name, Field<?> field, String key, String stableKey) {
		String id = NameSegEnum.encodeNameSegId(stableKey, "s_" + key);
		if (field instanceof NameSegBasedataField) {
			((NameSegBasedataField) field).setI18nNameFieldId(id);
			((NameSegBasedataField) field).setNameEntityId(name.getId());
		} else if (field instanceof NameSegTextField) {
			((NameSegTextField) field).setI18nNameFieldId(id);
			((NameSegTextField) field).setNameEntityId(name.getId());
		} else {
			((NameSegComboField) field).setI18nNameFieldId(id);
			((NameSegComboField) field).setNameEntityId(name.getId());
		}
		name.addItem(element(field, "s_" + key, key));
	}

	/** A person form: the international name fullname, and the name entity name1 of its segments. */
	private static FormMetadata form(String version) {
		FormMetadata form = new FormMetadata();
		form.setMergeVersion(version);
		form.setModifyDate(new Date(1000));
		// The root entity's table t_person is what name1 later reports as its own table.
		MainEntity root = element(new MainEntity(), "root", "person");
		root.setTableName("t_person");
		I18nNameField fullName = element(new I18nNameField(), "f_full", "fullname");
		NameCombineEntity name = element(new NameCombineEntity(), "e1", "name1");
		// name1 binds fullname through the field's id f_full, not its key.
		name.setI18nNameId("f_full");
		root.addItem(fullName);
		root.addItem(name);
		// The segments are added in this order, which is the order of the key lists expected in
		// nameFieldsInTheDesigner.
		segment(name, new NameSegBasedataField(), "country", "ns_country");
		segment(name, new NameSegBasedataField(), "namestyle", "ns_namestyle");
		segment(name, new NameSegTextField(), "firstname", "ns_firstname");
		segment(name, new NameSegTextField(), "middlename", "ns_middlename");
		segment(name, new NameSegTextField(), "lastname", "ns_lastname");
		segment(name, new NameSegComboField(), "title", "ns_title");
		form.getEntityMetadata().setRootEntity(root);
		// Every field of the entity metadata, including the segments inside name1, gets a field
		// control with the field's own id and key. fullname gets a plain FieldAp, and each segment
		// gets a NameSegFieldAp.
		for (Object item : form.getEntityMetadata().getItems()) {
			if (item instanceof Field) {
				Field<?> field = (Field<?>) item;
				FieldAp ap = element(field == fullName ? new FieldAp() : new NameSegFieldAp(), field.getId(), field.getKey());
				ap.setField(field);
				form.addItem(ap);
			}
		}
		return form;
	}

	private static FormView open(FormMetadata form) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("person");
		return FormView.open(form, parameter);
	}

	/**
	 * Builds each control of the form and gathers their build errors in item order, so an empty
	 * list means that no control reported a problem.
	 */
	private static List<String> buildErrors(FormMetadata form) {
		List<String> errors = new ArrayList<>();
		form.getItems().forEach(ap -> {
			ap.buildRuntimeControl();
			errors.addAll(ap.getBuildErrors());
		});
		return errors;
	}

	@Test
	void nameFieldsInTheDesigner() {
		EntityMetadata entity = form("d").getEntityMetadata();
		I18nNameField fullName = (I18nNameField) entity.getItemById("f_full");
		NameSegBasedataField country = (NameSegBasedataField) entity.getItemById("s_country");
		NameSegBasedataField style = (NameSegBasedataField) entity.getItemById("s_namestyle");
		// Each name field class emits its own editor type, and the combo segment also emits a
		// maximum length of 50.
		assertEquals("i18nname", fullName.createEditor().get("type"));
		assertEquals("namesegbasedata", country.createEditor().get("type"));
		Map<String, Object> combo = ((Field<?>) entity.getItemById("s_title")).createEditor();
		assertEquals("namesegcombo 50", combo.get("type") + " " + combo.get("maxlength"));
		assertEquals("namesegtext", ((Field<?>) entity.getItemById("s_lastname")).createEditor().get("type"));

		List<String> keys = List.of("country", "namestyle", "firstname", "middlename", "lastname", "title");
		// Both fullname's server editor and its runtime property list the keys of all six bound
		// segments, in the order they were added.
		assertEquals(keys, ((I18nNameFieldEdit) fullName.buildServerEditor()).getNameSegKeyList());
		assertEquals(keys, ((I18nNameProp) fullName.createDynamicProperty()).getNameSegKeyList());
		assertEquals("fullname", ((NameSegField) entity.getItemById("s_title")).getI18nNameKey());
		// The country and name style segments point at base entities fixed in NameSegEnum, whether
		// read from the field or from its runtime property.
		assertEquals(NameSegEnum.COUNTRY_MAIN_ENTITY_ID, country.getBaseEntityId());
		assertEquals(NameSegEnum.NAME_STYLE_MAIN_ENTITY_ID, style.createDynamicProperty().getBaseEntityId());

		NameCombineEntity name = (NameCombineEntity) entity.getItemById("e1");
		// name1 yields one tree node. Its items are list columns typed by field class: basedata
		// for country at index 0, text for firstname at 2, and combo for title at 5.
		List<Map<String, Object>> nodes = name.createEntityTreeNodes(true, 0, false);
		assertEquals(1, nodes.size());
		List<Map<String, Object>> items = (List<Map<String, Object>>) nodes.get(0).get("Items");
		assertEquals("NameSegBaseDataListColumnAp NameSegTextListColumnAp NameSegComboListColumnAp",
				items.get(0).get("Type") + " " + items.get(2).get("Type") + " " + items.get(5).get("Type"));
		kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type = new kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType("p", null);
		// registerProperty returns null and places the segment properties straight on the given
		// type, in segment order. getTableName reports the root's table.
		assertNull(name.registerProperty(type));
		assertEquals(keys, type.getProperties().stream().map(p -> p.getName()).toList());
		assertEquals("t_person", name.getTableName());
	}

	@Test
	void buildChecks() {
		// The full form, with name1 bound to fullname, builds without errors.
		assertEquals(List.of(), buildErrors(form("b1")));

		// An i18nNameId that matches no field produces, among the errors, the one saying the name
		// field of i18nNameKey is required.
		FormMetadata noName = form("b2");
		((NameCombineEntity) noName.getEntityMetadata().getItemById("e1")).setI18nNameId("missing");
		assertTrue(buildErrors(noName).contains("i18nNameKey: “国际姓名”控件的姓名属性必填。"));

		FormMetadata simple = form("b3");
		((I18nNameField) simple.getEntityMetadata().getItemById("f_full")).setSimpleModeId(true);
		assertEquals(List.of("simpleModeId: “姓名”控件简单模式不支持绑定“国际姓名”控件，请关闭简单模式或从“国际姓名”控件解除绑定关系。"), buildErrors(simple));

		FormMetadata twoNames = form("b4");
		// A second entity, name2, also binds f_full. The single resulting error names both
		// entities, name1,name2, and the field fullname.
		NameCombineEntity second = element(new NameCombineEntity(), "e2", "name2");
		second.setI18nNameId("f_full");
		segment(second, new NameSegTextField(), "nickname", "ns_nickname");
		twoNames.getEntityMetadata().getRootEntity().addItem(second);
		twoNames.getEntityMetadata().setRootEntity(twoNames.getEntityMetadata().getRootEntity());
		assertEquals(List.of("i18nNameId: 两个或以上“国际姓名”控件绑定同一个“姓名”控件。 “国际姓名”：name1,name2，“姓名”：fullname，请移除重复绑定。"),
				buildErrors(twoNames));

		FormMetadata linked = form("b7");
		Entity root = linked.getEntityMetadata().getRootEntity();
		// Here name2 binds its own name field, f_other. Both entities then have their segments
		// moved straight onto the root, and the build passes.
		NameCombineEntity other = element(new NameCombineEntity(), "e2", "name2");
		other.setI18nNameId("f_other");
		segment(other, new NameSegTextField(), "nickname", "ns_nickname");
		root.addItem(element(new I18nNameField(), "f_other", "othername"));
		root.addItem(other);
		for (NameCombineEntity name : List.of((NameCombineEntity) linked.getEntityMetadata().getItemById("e1"), other)) {
			root.getItems().addAll(name.getItems());
			name.getItems().clear();
		}
		linked.getEntityMetadata().setRootEntity(root);
		assertEquals(List.of(), buildErrors(linked));

		FormMetadata unbound = form("b5");
		// A second name field, othername, with no entity bound to it and simple mode off, fails
		// with the error asking for a bound entity.
		unbound.getEntityMetadata().getRootEntity().addItem(element(new I18nNameField(), "f_other", "othername"));
		unbound.getEntityMetadata().setRootEntity(unbound.getEntityMetadata().getRootEntity());
		assertEquals(List.of("simpleModeId: 姓名：othername，使用复杂模式需关联“国际姓名”控件。"), buildErrors(unbound));

		FormMetadata hidden = form("b6");
		// Hiding the name style segment is refused.
		hidden.getItem("s_namestyle").setHidden(true);
		assertEquals(List.of("nameSegStyle: 姓名格式不允许隐藏。"), buildErrors(hidden));
	}

	/**
	 * Runs the namestyle control's lookup filters against cts_nameconfigformat and returns the
	 * style ids they let through.
	 */
	private static List<Long> offeredStyles(FormView view) {
		List<QFilter> filters = ((NameSegBasedataFieldEdit) view.getControl("namestyle")).getQFilters();
		return QueryServiceHelper.query("cts_nameconfigformat", "id", filters.toArray(new QFilter[0])).stream()
				.map(style -> (Long) style.getPkValue()).toList();
	}

	@Test
	void enteringAName() {
		FormView view = open(form("n1"));
		// Before any country is chosen, the form starts on style 20, which uses config 200.
		// namestyle is required and fullname is read-only. The firstname caption comes from the
		// config's second label. title offers Dr and Ms from the config, and lastname is required.
		// The segments are indexed 0 to 3 in config order, and only style 20 is offered.
		assertTrue(((FieldEdit) view.getControl("namestyle")).isMustInput());
		assertEquals(20L, ((DynamicObject) view.getModel().getValue("namestyle")).getPkValue());
		assertEquals(false, view.getEnabled().get("fullname"));
		assertEquals(true, view.getVisible().get("middlename"));
		assertEquals("Given name", view.getControlMetadata().get("firstname").get("caption").toString());
		assertEquals(List.of("Dr", "Ms"), ((ComboEdit) view.getControl("title")).getComboItems().stream().map(i -> i.getValue()).toList());
		assertTrue(((FieldEdit) view.getControl("lastname")).isMustInput());
		assertEquals(List.of(0, 1, 2, 3), List.of("title", "firstname", "middlename", "lastname").stream()
				.map(key -> view.getControlMetadata().get(key).get("index")).toList());
		assertEquals(List.of(20L), offeredStyles(view));

		// The values are joined in config 200 order, so fullname becomes Dr Ada King Lovelace.
		view.getModel().setValue("title", "Dr");
		view.getModel().setValue("firstname", "Ada");
		view.getModel().setValue("middlename", "King");
		view.getModel().setValue("lastname", "Lovelace");
		assertEquals("Dr Ada King Lovelace", view.getModel().getValue("fullname"));

		// Choosing country 1 switches to style 10, config 100. Only style 10 is offered. title and
		// middlename are hidden and title is cleared. lastname now comes before firstname, and
		// fullname is rebuilt from the values still held as Lovelace Ada.
		view.closeLookup("country", 1L);
		assertEquals(10L, ((DynamicObject) view.getModel().getValue("namestyle")).getPkValue());
		assertEquals(List.of(10L), offeredStyles(view));
		assertEquals(false, view.getVisible().get("title"));
		assertEquals(false, view.getVisible().get("middlename"));
		assertEquals("", view.getModel().getValue("title"));
		assertEquals(List.of(0, 1), List.of("lastname", "firstname").stream()
				.map(key -> view.getControlMetadata().get(key).get("index")).toList());
		assertEquals("Lovelace Ada", view.getModel().getValue("fullname"));
		// Country 2 followed by an explicit choice of style 10 keeps style 10 after updateView.
		view.closeLookup("country", 2L);
		view.closeLookup("namestyle", 10L);
		view.updateView();
		assertEquals(10L, ((DynamicObject) view.getModel().getValue("namestyle")).getPkValue());

		// Binding the firstname edit to a separate data object builds from that object, so the
		// form's fullname keeps its earlier value.
		DynamicObject unbound = new DynamicObject(view.getModel().getDataEntityType());
		unbound.set("firstname", "X");
		((FieldEdit) view.getControl("firstname")).bindData(new BindingContext(unbound));
		assertEquals("Lovelace Ada", view.getModel().getValue("fullname"));
	}

	@Test
	void mapAndMediaControls() {
		// The map control emits its key as id, type mapcontrol and the grow value as gr. At
		// runtime it builds a MapControl.
		MapControlAp map = element(new MapControlAp(), "m", "map");
		map.setGrow(1);
		assertEquals(Map.of("id", "map", "type", "mapcontrol", "gr", 1), map.createControl());
		assertTrue(map.buildRuntimeControl() instanceof MapControl);
		MediaAp media = element(new MediaAp(), "v", "video");
		// The media control emits only the attributes that have been set, so before a source is
		// given the map holds just the id.
		assertEquals(Map.of("id", "video"), media.createControl());
		media.setFileSource("a.mp4");
		media.setAutoPlay(true);
		assertEquals(Map.of("id", "video", "src", "a.mp4", "autoPlay", true), media.createControl());
		assertEquals("video", media.buildRuntimeControl().getKey());
	}

	@Test
	void nameControlUtilReachesTheNameServices() {
		// Format 10 follows config 100, so lastname comes before firstname, separated by a space.
		assertEquals("Lovelace Ada", NameControlUtil.getNameFormatStr(10L, Map.of("firstname", "Ada", "lastname", "Lovelace")));
		// Country 1 defaults to style 10, country 2 offers styles 10 and 20, and config 200 starts
		// with title.
		assertEquals(10L, NameControlUtil.getCountryDefaultNameStyleId(1L));
		assertEquals(Set.of(10L, 20L), NameControlUtil.getCountryNameTextStyles(2L));
		assertEquals("title", NameControlUtil.getNameStyleConfig(200L).get(0).get("fieldKey"));
		ControlAp<?> map = element(new MapControlAp(), "m", "map");
		// With an empty first argument, controlApToMap still returns the map control's attributes,
		// including type mapcontrol.
		assertEquals("mapcontrol", NameControlUtil.controlApToMap("", map).get("type"));
	}
}
