/*
 * Drives one base-data segment of a segmented name, where every segment field with the same
 * i18nNameKey belongs to one name and its role comes from the stable key decoded out of
 * i18nNameFieldId. The country and name-style segments steer the others. getQFilters narrows a
 * segment's lookup by the chosen country's name text styles or by the chosen style. bindData and
 * closedCallBack fill the name style from the country's default. On the name-style segment they
 * also show, hide, relabel and reorder the sibling controls from the style's config. Siblings are
 * found again on each call by scanning the entity type's fields, so the model is the only shared
 * state.
 */
package kd.bos.ext.metadata.form.field;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.ext.form.control.events.NameSegEnum;
import kd.bos.ext.metadata.NameSegField;
import kd.bos.ext.metadata.entity.property.NameSegBasedataProp;
import kd.bos.ext.utils.NameControlUtil;
import kd.bos.form.BindingContext;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class NameSegBasedataFieldEdit extends BasedataEdit implements NameSegField {
    private static final Log LOGGER = LogFactory.getLog(NameSegBasedataFieldEdit.class);
    private static final String ID = "id";
    private String nameCombinePanelId;
    /**
     * Groups the segments of one name, and is also the model key that receives the combined name
     * written in bindData.
     */
    private String i18nNameKey;
    /**
     * Encodes the segment's role, and getStableKeyByNameFieldId reads its first decoded element as
     * the stable key.
     */
    private String i18nNameFieldId;
    private String nameEntityId;

    public NameSegBasedataFieldEdit() {
    }

    @SimplePropertyAttribute
    public String getNameEntityId() {
        return this.nameEntityId;
    }

    public void setNameEntityId(String nameEntityId) {
        this.nameEntityId = nameEntityId;
    }

    @SimplePropertyAttribute(
            name = "I18nNameFieldId"
    )
    public String getI18nNameFieldId() {
        return this.i18nNameFieldId;
    }

    public void setI18nNameFieldId(String i18nNameFieldId) {
        this.i18nNameFieldId = i18nNameFieldId;
    }

    @SimplePropertyAttribute
    public String getI18nNameKey() {
        return this.i18nNameKey;
    }

    public void setI18nNameKey(String i18nNameKey) {
        this.i18nNameKey = i18nNameKey;
    }

    @SimplePropertyAttribute
    public String getNameCombinePanelId() {
        return nameCombinePanelId;
    }

    public void setNameCombinePanelId(String nameCombinePanelId) {
        this.nameCombinePanelId = nameCombinePanelId;
    }

    /**
     * Scans all fields of the entity type for a base-data segment in the same name group whose
     * stable key matches, and returns that field's key, or null when none matches. Only
     * NameSegBasedataProp fields count, so text and combo segments are never returned. If several
     * match, findAny returns any one of them.
     */
    private String findKeyByStableKey(String i18nNameKey, NameSegEnum nameSegEnum) {
        Map<String, IDataEntityProperty> allFields = this.getModel().getDataEntityType().getAllFields();

        return allFields.entrySet().stream().filter(item -> {
                    IDataEntityProperty fieldProp = item.getValue();
                    if (fieldProp instanceof NameSegBasedataProp) {
                        String currentI18nNameKey = ((NameSegBasedataProp) fieldProp).getI18nNameKey();
                        String stableKey = this.getStableKeyByNameFieldId(((NameSegBasedataProp) fieldProp).getI18nNameFieldId());
                        if (StringUtils.equals(currentI18nNameKey, i18nNameKey) && StringUtils.equals(stableKey, nameSegEnum.getKey())) {
                            return true;
                        }
                    }

                    return false;
                }).map(Map.Entry::getKey)
                .findAny().orElse(null);
    }

    private String getStableKeyByNameFieldId(String nameFieldId) {
        // Returns the first decoded element, or "" when decoding yields an empty array.
        String[] stableKeyAndId = NameSegEnum.decodeNameSegId(nameFieldId);
        return Arrays.stream(stableKeyAndId).findFirst().orElse("");
    }

    @Override
    public List<QFilter> getQFilters() {
        String stableKey = this.getStableKeyByNameFieldId(getI18nNameFieldId());
        // The country lookup keeps the base filters unchanged, and every other segment is narrowed
        // by country or style.
        if (StringUtils.equals(stableKey, NameSegEnum.NS_COUNTRY.getKey())) {
            return super.getQFilters();
        }

        return getCountryQFilter();
    }

    /**
     * Country wins over name style: when both are set, only the country filter is added. For
     * example, a country whose text styles are {11, 12} adds id in [11, 12], and with only style 7
     * chosen the filter is id = 7. With neither set, the base filters return as they are.
     */
    private List<QFilter> getCountryQFilter() {
        String i18nNameKey = getI18nNameKey();
        String countryKey = findKeyByStableKey(i18nNameKey, NameSegEnum.NS_COUNTRY);
        String nameStyleKey = findKeyByStableKey(i18nNameKey, NameSegEnum.NS_NAME_STYLE);
        DynamicObject country = (DynamicObject) this.getModel().getValue(countryKey);
        DynamicObject nameStyle = (DynamicObject) this.getModel().getValue(nameStyleKey);
        List<QFilter> list = super.getQFilters();
        // The base may return null, so a fresh list is used and the added filter is not lost.
        if (list == null) {
            list = new ArrayList<>();
        }

        if (country != null) {
            Set<Long> nameTextStyleIds = NameControlUtil.getCountryNameTextStyles(country.getLong("id"));
            QFilter qFilter = new QFilter("id", "in", nameTextStyleIds.toArray());
            list.add(qFilter);
        } else if (nameStyle != null) {
            QFilter qFilter = new QFilter("id", "=", nameStyle.getLong("id"));
            list.add(qFilter);
        }

        return list;
    }

    /**
     * After a lookup closes, the base handling runs first and stores the pick. Then a name-style
     * pick re-evaluates the sibling segments, and a country pick resets the name style to that
     * country's default.
     */
    public void closedCallBack(ClosedCallBackEvent e) {
        // The base runs first so the model already holds the new pick when the siblings are
        // re-evaluated.
        super.closedCallBack(e);
        String stableKey = this.getStableKeyByNameFieldId(getI18nNameFieldId());
        if (NameSegEnum.NS_NAME_STYLE.getKey().equals(stableKey)) {
            this.handleControlsShowOrHidden();
            this.handleControlsPosition();
        } else if (NameSegEnum.NS_COUNTRY.getKey().equals(stableKey) && e.getReturnData() != null) {
            // Reads the first selected row's primary key as a Long, so the return data must hold
            // at least one row with a Long key.
            Long countryIdLong = (Long) ((ListSelectedRowCollection) e.getReturnData()).get(0).getPrimaryKeyValue();
            this.countryChangedSetNameStyle(countryIdLong);
        }
    }

    public void bindData(BindingContext bctx) {
        super.bindData(bctx);
        String stableKey = this.getStableKeyByNameFieldId(getI18nNameFieldId());
        // Runs for every segment type, so the name-style control is made mandatory whichever
        // segment binds first.
        this.pageLoadingInitNameStyleDefaultValue();
        if (NameSegEnum.NS_NAME_STYLE.getKey().equals(stableKey)) {
            this.handleControlsShowOrHidden();
            this.handleControlsPosition();
            String i18nName = this.generateI18nName(bctx);
            // A blank result is skipped, so a stored combined name is not overwritten with an
            // empty one.
            if (StringUtils.isNotBlank(i18nName)) {
                this.getModel().setValue(getI18nNameKey(), i18nName);
            }
        } else if (NameSegEnum.NS_COUNTRY.getKey().equals(stableKey)) {
            String nameStyleKey = this.findNameStyleKey();
            // Fills an empty name style with the country's default, so a stored or picked style
            // is kept. The country id is null when no country is selected.
            if (this.getModel().getValue(nameStyleKey) == null) {
                this.getModel().setValue(nameStyleKey, NameControlUtil.getCountryDefaultNameStyleId(this.getCountryId()));
            }
        }

    }

    /**
     * Reads this control's own field and returns the picked record's id, or null when the field is
     * empty.
     */
    private Long getCountryId() {
        Object country = this.getModel().getValue(this.getProperty().getName());
        Long countryIdLong = null;
        if (country != null) {
            countryIdLong = ((DynamicObject) country).getLong("id");
        }

        return countryIdLong;
    }

    private void pageLoadingInitNameStyleDefaultValue() {
        String nameStyleKey = this.findNameStyleKey();
        // The control under the name-style key must be this class, or the cast fails.
        NameSegBasedataFieldEdit control = (NameSegBasedataFieldEdit) this.getView().getControl(nameStyleKey);
        control.setMustInput(true);
        // Defaults apply only to new records with no style yet, so an edited record keeps its
        // saved style.
        if (this.getView().getFormShowParameter().getStatus() == OperationStatus.ADDNEW) {
            Object nameStyle = this.getModel().getValue(nameStyleKey);
            if (nameStyle == null) {
                Long countryIdLong = this.getCountryId();
                this.getModel().setValue(nameStyleKey, NameControlUtil.getCountryDefaultNameStyleId(countryIdLong));
            }
        }
    }

    /**
     * Unlike bindData, this overwrites any chosen style, so each country pick resets the style to
     * that country's default.
     */
    private void countryChangedSetNameStyle(Long countryId) {
        this.getModel().setValue(this.findNameStyleKey(), NameControlUtil.getCountryDefaultNameStyleId(countryId));
    }

    /**
     * Maps the field name of each segment in the name group, of any control type, to its stable
     * key. It is used to walk all siblings, including text and combo segments.
     */
    private Map<String, String> keyStableKeyCurrentNameStyleRelatedControls(String i18nNameKey) {
        Map<String, IDataEntityProperty> allFields = this.getModel().getDataEntityType().getAllFields();
        return allFields.values().stream().filter(field -> {
                    return field instanceof NameSegField;
                }).filter(item -> {
                    String nameSegI18nNameKey = ((NameSegField) item).getI18nNameKey();
                    if (StringUtils.equals(i18nNameKey, nameSegI18nNameKey)) {
                        return true;
                    }

                    return false;
                }).collect(Collectors.toMap(IMetadata::getName, item -> {
                    return this.getStableKeyByNameFieldId(((NameSegField) item).getI18nNameFieldId());
                }));
    }

    /**
     * Looks only at the top-level properties of the data entity type and returns the name-style
     * field of this name group, or null when none exists.
     */
    private String findNameStyleKey() {
        String i18nNameKey = getI18nNameKey();
        return this.getModel()
                .getDataEntity()
                .getDataEntityType()
                .getProperties()
                .stream()
                .filter(prop -> {
                    return prop instanceof NameSegBasedataProp;
                })
                .filter(prop -> {
                    NameSegBasedataProp nameStyleProp = (NameSegBasedataProp) prop;
                    String stableKey = this.getStableKeyByNameFieldId(nameStyleProp.getI18nNameFieldId());
                    return NameSegEnum.NS_NAME_STYLE.getKey().equals(stableKey) && nameStyleProp.getI18nNameKey().equals(i18nNameKey);
                })
                .map(IMetadata::getName)
                .findAny()
                .orElse(null);
    }

    private void handleControlsShowOrHidden() {
        // Keyed by the config's fieldKey, and insertion order follows the config. With no style
        // selected the map stays empty, so every ordinary segment gets hidden.
        Map<String, JSONObject> stableKey2Field = new LinkedHashMap<>();
        Object nameStyle = this.getModel().getValue(this.getProperty().getName());
        if (nameStyle != null) {
            DynamicObject nameStyleDynamicObject = BusinessDataServiceHelper.loadSingle(((DynamicObject) nameStyle).getLong("id"), "cts_nameconfigformat");
            List<Map<String, Object>> nameStyleConfig = NameControlUtil.getNameStyleConfig(nameStyleDynamicObject.getDynamicObject("nameconfig").getLong("id"));
            JSONArray nameStyleConfigArray = JSON.parseArray(JSON.toJSONString(nameStyleConfig));
            nameStyleConfigArray.forEach((jsonObject) -> {
                JSONObject fieldDefine = (JSONObject) jsonObject;
                stableKey2Field.put(fieldDefine.getString("fieldKey"), fieldDefine);
            });
        }

        String i18nNameKey = this.getI18nNameKey();
        Map<String, String> i18nNameRelatedKeyStableKey = this.keyStableKeyCurrentNameStyleRelatedControls(i18nNameKey);
        i18nNameRelatedKeyStableKey.forEach((key, stableKey) -> {
            // Country and name-style segments are never hidden or restyled here, so the user can
            // always change them.
            boolean isCountryOrIsNameStyle = StringUtils.equals(stableKey, NameSegEnum.NS_COUNTRY.getKey()) || StringUtils.equals(stableKey, NameSegEnum.NS_NAME_STYLE.getKey());
            if (!isCountryOrIsNameStyle) {
                String refKey = NameSegEnum.getPresetNameKeyByKey(stableKey);
                JSONObject fieldDefine = stableKey2Field.get(refKey);
                if (fieldDefine == null) {
                    // A hidden segment is cleared only when it holds a value, which avoids a
                    // needless model change.
                    if (this.getModel().getValue(key) != null) {
                        this.getModel().setValue(key, "");
                    }

                    this.getView().setVisible(Boolean.FALSE, new String[]{key});
                } else {
                    this.getView().setVisible(Boolean.TRUE, new String[]{key});
                    this.setComboOptions(key, stableKey, fieldDefine);
                    this.setMustInput(key, fieldDefine);
                    this.setCustomTag(key, fieldDefine);
                }
            }

        });
    }

    private void setCustomTag(String key, JSONObject fieldDefine) {
        // The caption prefers customerTag, then fieldName, then an empty string.
        String customerTag =
                Optional.ofNullable(fieldDefine).map(fieldDefineItem -> fieldDefineItem.getString("customerTag")).orElse("");
        String titleTag = Optional.ofNullable(fieldDefine).map(fieldDefineItem -> fieldDefineItem.getString("fieldName")).orElse("");
        Map<String, Object> onlyCustomerTagMap = new HashMap<>(2);
        if (StringUtils.isNotEmpty(customerTag)) {
            onlyCustomerTagMap.put("caption", new LocaleString(customerTag));
        } else {
            onlyCustomerTagMap.put("caption", new LocaleString(titleTag));
        }

        this.getView().updateControlMetadata(key, onlyCustomerTagMap);
    }

    private void setComboOptions(String key, String stableKey, JSONObject fieldDefine) {
        // Only post-title and title segments are combos fed from the config. Each comboValues
        // entry serves as both caption and value, and a missing list sets an empty item list.
        if (StringUtils.equals(stableKey, NameSegEnum.NS_POST_TITLE.getKey()) || StringUtils.equals(stableKey, NameSegEnum.NS_TITLE.getKey())) {
            ComboEdit comboEdit = (ComboEdit) this.getView().getControl(key);
            JSONArray comboValues = fieldDefine.getJSONArray("comboValues");
            List<ComboItem> data = new ArrayList<>();
            if (comboValues != null) {
                comboValues.forEach((item) -> {
                    String comboValue = item.toString();
                    data.add(new ComboItem(new LocaleString(comboValue), comboValue));
                });
            }

            comboEdit.setComboItems(data);
        }

    }

    private void setMustInput(String key, JSONObject fieldDefine) {
        FieldEdit fieldEdit = (FieldEdit) this.getView().getControl(key);
        // A missing mustInput gives null from getBoolean, which the Optional turns into false.
        boolean isMustInput = Optional.ofNullable(fieldDefine).map(fieldDefineCurrent -> fieldDefineCurrent.getBoolean("mustInput")).orElse(Boolean.FALSE);
        fieldEdit.setMustInput(isMustInput);
    }

    /**
     * Called for the name-style segment. Places the segments of this name that the selected
     * style's config lists in the config's order, as each control's "index".
     */
    private void handleControlsPosition() {
        Object nameStyle = this.getModel().getValue(this.getProperty().getName());
        if (nameStyle == null) {
            return;
        }
        DynamicObject nameStyleDynamicObject = BusinessDataServiceHelper.loadSingle(((DynamicObject) nameStyle).getLong("id"), "cts_nameconfigformat");
        List<Map<String, Object>> nameStyleConfig = NameControlUtil.getNameStyleConfig(nameStyleDynamicObject.getDynamicObject("nameconfig").getLong("id"));
        Map<String, String> keyStableKey = this.keyStableKeyCurrentNameStyleRelatedControls(this.getI18nNameKey());
        // Example: for a config of [A, B], the segment whose preset key is B gets index 1. Config
        // entries with no matching segment still use up an index, and segments absent from the
        // config keep their earlier index.
        for (int index = 0; index < nameStyleConfig.size(); index++) {
            Object fieldKey = nameStyleConfig.get(index).get("fieldKey");
            for (Map.Entry<String, String> entry : keyStableKey.entrySet()) {
                if (NameSegEnum.getPresetNameKeyByKey(entry.getValue()).equals(fieldKey)) {
                    Map<String, Object> position = new HashMap<>(1);
                    position.put("index", index);
                    this.getView().updateControlMetadata(entry.getKey(), position);
                }
            }
        }
    }
}
