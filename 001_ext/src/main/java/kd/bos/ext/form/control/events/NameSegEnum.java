/*
 * Describes each name segment that can be combined into a person's name: its key, a display name,
 * the simple class name of the field type that holds it, and the name field key preset in the
 * owning entity. getPresetNameKeyByKey maps a segment key to that preset key, and getNameSegList
 * turns the segments into key/name/type maps for listing. encodeNameSegId and decodeNameSegId are
 * a matched pair. They join a stable key and a field id with a fixed separator, Base64-encode the
 * result as UTF-8, and split it back apart.
 */
package kd.bos.ext.form.control.events;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.ext.metadata.entity.NameCombineEntity;
import kd.bos.ext.metadata.entity.businessfield.NameSegBasedataField;
import kd.bos.ext.metadata.entity.businessfield.NameSegComboField;
import kd.bos.ext.metadata.entity.businessfield.NameSegTextField;
import kd.bos.ext.metadata.form.container.NameCombinePanelAp;
import kd.bos.util.StringUtils;

/**
 * 拼接姓名中的名称段信息
 */
public enum NameSegEnum {

    /**
     * The two combine entries share the key "namecombineentity" and the same preset key, so a
     * lookup by that key returns "namecombineentity" whichever entry matches first; getNameSegList
     * leaves both out.
     */
    NC_COMBINE_PANEL("namecombineentity", new LocaleString("姓名详情面板"), NameCombinePanelAp.class.getSimpleName(), "namecombineentity"),
    NC_COMBINE_ENTITY("namecombineentity", new LocaleString("姓名详情面板"), NameCombineEntity.class.getSimpleName(), "namecombineentity"),
    NS_COUNTRY("ns_country", new LocaleString("国家或地区"), NameSegBasedataField.class.getSimpleName(), "ns_country"),
    NS_NAME_STYLE("ns_namestyle", new LocaleString("姓名格式"), NameSegBasedataField.class.getSimpleName(), "ns_namestyle"),
    /**
     * For most segments the preset key drops the "ns_" prefix or is renamed, e.g. "ns_firstname"
     * maps to "firstname" and "ns_posttitle" to "positionaltitle".
     */
    NS_FIRST_NAME("ns_firstname", new LocaleString("首名"), NameSegTextField.class.getSimpleName(), "firstname"),
    NS_MIDDLE_NAME("ns_middlename", new LocaleString("中间名"), NameSegTextField.class.getSimpleName(), "middlename"),
    NS_LAST_NAME("ns_lastname", new LocaleString("末名"), NameSegTextField.class.getSimpleName(), "lastname"),
    NS_TITLE("ns_title", new LocaleString("一般称谓"), NameSegComboField.class.getSimpleName(), "title"),
    NS_ABBR("ns_abbr", new LocaleString("缩写"), NameSegTextField.class.getSimpleName(), "abbreviation"),
    NS_NICKNAME("ns_nickname", new LocaleString("昵称"), NameSegTextField.class.getSimpleName(), "nickname"),
    NS_POST_TITLE("ns_posttitle", new LocaleString("职称"), NameSegComboField.class.getSimpleName(), "positionaltitle"),
    NS_CUSTOM_FIELD1("ns_customfield1", new LocaleString("自定义字段1"), NameSegTextField.class.getSimpleName(), "customfield1"),
    NS_CUSTOM_FIELD2("ns_customfield2", new LocaleString("自定义字段2"), NameSegTextField.class.getSimpleName(), "customfield2"),
    /**
     * The third and fourth custom fields map to the preset keys "fixedtext1" and "fixedtext2", not
     * to "customfield3" and "customfield4".
     */
    NS_CUSTOM_FIELD3("ns_customfield3", new LocaleString("自定义字段3"), NameSegTextField.class.getSimpleName(), "fixedtext1"),
    NS_CUSTOM_FIELD4("ns_customfield4", new LocaleString("自定义字段4"), NameSegTextField.class.getSimpleName(), "fixedtext2");

    // 字段
    public static final String ID = "Id";
    /**
     * These are map keys; getNameSegList fills only KEY, NAME and FIELD_TYPE.
     */
    public static final String KEY = "Key";
    public static final String NAME = "Name";
    public static final String FIELD_NAME = "FieldName";
    public static final String _TYPE_ = "_Type_";
    public static final String TYPE = "Type";
    public static final String FIELD_TYPE = "FieldType";
    public static final String PARENT_ID = "ParentId";
    public static final String BASE_ENTITY_ID = "BaseEntityId";
    public static final String NAME_FIELD_ID = "I18nNameFieldId";
    public static final String I18N_NAME_KEY = "I18nNameKey";
    public static final String ENTITY_ID = "NameEntityId";
    public static final String COLLAPSIBLE = "Collapsible";
    public static final String FIRE_UPD_EVT = "FireUpdEvt";

    /**
     * Joins the stable key and id before encoding, and decodeNameSegId splits on it. It holds no
     * regex metacharacters, so String.split treats it literally.
     */
    private static final String SEP = "_SEP_";

    /**
     * 国家或地区基础资料主数据id
     */
    public static final String COUNTRY_MAIN_ENTITY_ID = "44eb2b11000021ac";

    /**
     * 姓名格式基础资料主数据id
     */
    public static final String NAME_STYLE_MAIN_ENTITY_ID = "1BPLRUTRY1CU";

    // 属性

    /**
     * 标识
     */
    private final String key;

    /**
     * 名称
     */
    private final LocaleString name;

    /**
     * 对应的名称段字段类型
     */
    private final String type;

    /**
     * 所属实体类型中预设的名称字段key
     */
    private final String presetNameKey;

    /**
     * type holds the simple class name of the segment's field class, e.g. "NameSegTextField" for
     * the first name.
     */
    NameSegEnum(String key, LocaleString name, String type, String presetNameKey) {
        this.key = key;
        this.name = name;
        this.type = type;
        this.presetNameKey = presetNameKey;
    }

    public String getKey() {
        return key;
    }

    public LocaleString getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getPresetNameKey() {
        return presetNameKey;
    }

    /**
     * 根据key获取对应的名称字段
     *
     * @param key
     * @return 名称字段key
     */
    public static String getPresetNameKeyByKey(String key) {
        // Scans in declaration order and returns the first match. A null or unknown key matches
        // nothing and yields "", not null.
        NameSegEnum[] nameSegEnums = NameSegEnum.values();
        for (NameSegEnum nameSegEnum : nameSegEnums) {
            if (nameSegEnum.getKey().equals(key)) {
                return nameSegEnum.getPresetNameKey();
            }
        }
        return "";
    }

    /**
     * 获取姓名段信息列表
     *
     * @return 姓名段信息列表
     */
    public static List<Map<String, Object>> getNameSegList() {
        // Keeps declaration order, so the list holds the 13 segments from country through custom
        // field 4.
        List<Map<String, Object>> nameSegList = new LinkedList<>();
        for (NameSegEnum nameSegEnum : NameSegEnum.values()) {
            if (nameSegEnum == NameSegEnum.NC_COMBINE_ENTITY || nameSegEnum == NameSegEnum.NC_COMBINE_PANEL) {
                continue;
            }
            Map<String, Object> item = new HashMap<>();
            item.put(KEY, nameSegEnum.getKey());
            // The value stored under NAME is the LocaleString itself, not a plain string.
            item.put(NAME, nameSegEnum.getName());
            item.put(FIELD_TYPE, nameSegEnum.getType());
            nameSegList.add(item);
        }
        return nameSegList;
    }

    /**
     * 对稳定键和id用_SEP_连接后进行base64编码，可通过decode方法解码
     *
     * @param stableKey 稳定键
     * @param id        字段id
     * @return 编码后的稳定键和id的组合字段
     */
    public static String encodeNameSegId(String stableKey, String id) {
        // For example, stable key "k" and id "1" become "k_SEP_1", and the UTF-8 bytes of that
        // string are encoded.
        String val = stableKey + SEP + id;
        return Base64.getEncoder().encodeToString(val.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 对base64编码id进行解码，返回[稳定键，字段id]
     *
     * @param nameSegIdCode 编码后的组合字段
     * @return 解码后的稳定键和id
     */
    public static String[] decodeNameSegId(String nameSegIdCode) {
        // Returns an empty array, not null, for null or empty input and for decoded text with no
        // separator.
        String[] results = new String[]{};
        if (StringUtils.isEmpty(nameSegIdCode)) {
            return results;
        }
        // Base64.Decoder.decode throws IllegalArgumentException when the input is not valid
        // Base64.
        byte[] decode = Base64.getDecoder().decode(nameSegIdCode);
        String nameStableKeyAndId = new String(decode, StandardCharsets.UTF_8);
        if (nameStableKeyAndId.contains(SEP)) {
            // split drops trailing empty parts. "k_SEP_" gives ["k"], "_SEP_1" gives ["", "1"],
            // and a key or id that itself contains "_SEP_" yields more than two parts.
            results = nameStableKeyAndId.split(SEP);
        }
        return results;
    }

}
