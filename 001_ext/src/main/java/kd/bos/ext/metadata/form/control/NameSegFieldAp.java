/*
 * Lays out a name-segment field and records build errors about the form's name metadata while its
 * runtime control is created. When the field is a NameSegBasedataField whose segment decodes to
 * the name-style key, createRuntimeControl first requires the linked I18nNameField key to be set
 * and that field not to be in simple mode. It then runs three form-wide checks: one name key bound
 * by several NameCombineEntity items, complex-mode I18nNameField items with no binding, and hidden
 * name-style items. A shared cache entry holding the form's merge version and modify time guards
 * these checks, so the other NameSegFieldAp items of the same form skip them while the entry
 * matches.
 */
package kd.bos.ext.metadata.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.form.control.events.NameSegEnum;
import kd.bos.ext.metadata.NameSegField;
import kd.bos.ext.metadata.entity.NameCombineEntity;
import kd.bos.ext.metadata.entity.businessfield.I18nNameField;
import kd.bos.ext.metadata.entity.businessfield.NameSegBasedataField;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.control.FieldAp;

public class NameSegFieldAp extends FieldAp {

    /**
     * Static, so every instance reads and writes the same cache entry under
     * SAME_PAGE_VERSION_DATE.
     */
    private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();

    /**
     * One fixed key for all forms, so building another form overwrites the stored value and the
     * next build of the first form runs the checks again.
     */
    private static final String SAME_PAGE_VERSION_DATE = "same_page_version_date";

    /**
     * Timeout passed to cache.put; once it lapses the form-wide checks run again even for an
     * unchanged form.
     */
    private static final int CACHE_TIME = 5;

    /**
     * 属性：关联父单据
     */
    private String relatedParentId;

    @SimplePropertyAttribute
    public String getRelatedParentId() {
        return relatedParentId;
    }

    public void setRelatedParentId(String relatedParentId) {
        this.relatedParentId = relatedParentId;
    }

    @Override
    public FieldEdit createRuntimeControl() {
        Field<?> field = this.getField();
        NameSegBasedataField nameField;
        // Only a NameSegBasedataField gets the per-field checks; other field types go straight to
        // the form-wide checks.
        if (field instanceof NameSegBasedataField) {
            nameField = (NameSegBasedataField) field;
            String nameFieldId = nameField.getI18nNameFieldId();
            String[] stableKeyAndId = NameSegEnum.decodeNameSegId(nameFieldId);
            String stableKey = stableKeyAndId[0];
            // Only the segment whose first decoded element is the name-style key carries the link
            // to an I18nNameField, so only it is validated here.
            if (NameSegEnum.NS_NAME_STYLE.getKey().equals(stableKey)) {
                String i18nNameKey = nameField.getI18nNameKey();
                if (i18nNameKey == null) {
                    // A missing key is recorded but does not stop the scan below; with a null key
                    // no item key matches, so the simple-mode check adds nothing.
                    addBuildError(
                            2,
                            "i18nNameKey",
                            ResManager.loadKDString("“国际姓名”控件的姓名属性必填。", "NameSegFieldAp_0",
                                    "bos-ext-controls"));
                }
                formMetadata.getEntityMetadata().getItems().forEach(item -> {
                    // The key comparison runs before the cast, so only the item matching the link
                    // is cast to I18nNameField.
                    if (item.getKey().equals(i18nNameKey) && ((I18nNameField) item).isSimpleModeId()) {
                        addBuildError(
                                2,
                                "simpleModeId",
                                ResManager.loadKDString("“姓名”控件简单模式不支持绑定“国际姓名”控件，请关闭简单模式或从“国际姓名”控件解除绑定关系。",
                                        "NameSegFieldAp_1",
                                        "bos-ext-controls"));
                    }
                });
            }
        }
        String cacheValue = (String) cache.get(SAME_PAGE_VERSION_DATE);
        // The value depends on the form's merge version and modify time, so saving the form gives
        // a new value and the checks run again.
        String willBeSaveCacheValue = this.formMetadata.getMergeVersion() + this.formMetadata.getModifyDate().getTime();
        // 仅第一次新打开页面执行
        if (cacheValue == null || !cacheValue.equals(willBeSaveCacheValue)) {
            // Stored before the checks, so the other NameSegFieldAp items of this form, built
            // next, see a match and skip the form-wide checks.
            cache.put(SAME_PAGE_VERSION_DATE, willBeSaveCacheValue, CACHE_TIME);
            hasDiffNameCombineEntityBindingOnSameI18nNameField();
            nameControlComplexModeAndHasNotBeenBind();
            nameStyleMustNotBeHidden();
        }
        // The checks only record build errors; the base class creates the control in every case.
        return super.createRuntimeControl();
    }

    /**
     * 姓名格式控件展现不能隐藏。
     */
    private void nameStyleMustNotBeHidden() {
        // Walks every layout item of the form, not just this one, so one call covers all
        // name-segment fields.
        this.formMetadata.getItems().forEach(item -> {
            if (item instanceof NameSegFieldAp) {
                Field<?> field = ((NameSegFieldAp) item).getField();
                NameSegField nameSegField = (NameSegField) field;
                String i18nNameFieldId = nameSegField.getI18nNameFieldId();
                String[] stableKeyAndId = NameSegEnum.decodeNameSegId(i18nNameFieldId);
                String stableKey = stableKeyAndId[0];
                String id = stableKeyAndId[1];
                if (NameSegEnum.NS_NAME_STYLE.getKey().equals(stableKey)) {
                    // The second decoded element is the id of the layout item tested; each
                    // name-style segment whose item is hidden adds its own error.
                    boolean hidden = formMetadata.getItem(id).isHidden();
                    if (hidden) {
                        addBuildError(
                                2,
                                "nameSegStyle",
                                "姓名格式不允许隐藏。"
                        );
                    }
                }
            }
        });
    }

    /**
     * 同一页面上，两个或以上“国际姓名”绑定同一个“姓名”控件，核查标准。
     */
    private void hasDiffNameCombineEntityBindingOnSameI18nNameField() {
        List<EntityItem<?>> items = formMetadata.getEntityMetadata().getItems();
        List<EntityItem<?>> nameCombineEntityList = items.stream()
                .filter(item -> item instanceof NameCombineEntity)
                .collect(Collectors.toList());
        // With zero or one NameCombineEntity no key can be shared, so there is nothing to check.
        if (nameCombineEntityList.size() <= 1) {
            return;
        }
        // Groups entity keys by the I18nNameField key their segments point to; for example
        // entities A and B both linked to key "n" give {"n": [A, B]}.
        Map<String, List<String>> i18nNameKeyEntityKeyListMap = new HashMap<>();
        nameCombineEntityList.forEach(item -> {
            NameCombineEntity nameCombineEntity = (NameCombineEntity) item;
            // The key is read from any one segment of the entity, so all segments of an entity are
            // taken to share one key. Segments not held by the entity are found by their name
            // entity id. An entity with no segments groups under a null key. Two such entities are
            // therefore reported as a duplicate with "null" as the name.
            List<EntityItem<?>> segments = nameCombineEntity.getItems().isEmpty() ? items.stream()
                    .filter(seg -> seg instanceof NameSegField && nameCombineEntity.getId().equals(((NameSegField) seg).getNameEntityId()))
                    .collect(Collectors.toList()) : nameCombineEntity.getItems();
            String i18nNameKey = segments.stream().findAny()
                    .map(nameSegField -> ((NameSegField) nameSegField).getI18nNameKey()).orElse(null);
            // The LinkedList keeps entities in the order they appear in the entity metadata, which
            // is the order they are listed in the error.
            List<String> list = i18nNameKeyEntityKeyListMap.computeIfAbsent(i18nNameKey, k -> new LinkedList<>());
            list.add(nameCombineEntity.getKey());
        });
        i18nNameKeyEntityKeyListMap.forEach((k, v) -> {
            // Each key shared by two or more entities adds one error naming the comma-joined
            // entity keys, e.g. "A,B", and then the shared key.
            if (v.size() > 1) {
                StringJoiner joiner = new StringJoiner(",");
                v.forEach(joiner::add);
                addBuildError(
                        2,
                        "i18nNameId",
                        String.format("两个或以上“国际姓名”控件绑定同一个“姓名”控件。 “国际姓名”：%s，“姓名”：%s，请移除重复绑定。",
                                joiner.toString(), k));
            }
        });
    }


    /**
     * 复杂模式下“姓名”控件必须绑定一个“国际姓名”控件。
     */
    private void nameControlComplexModeAndHasNotBeenBind() {
        List<EntityItem<?>> items = formMetadata.getEntityMetadata().getItems();
        List<EntityItem<?>> nameCombineEntityList = items.stream()
                .filter(item -> item instanceof NameCombineEntity)
                .collect(Collectors.toList());
        List<EntityItem<?>> nameControlList = items.stream()
                .filter(item -> item instanceof I18nNameField)
                .collect(Collectors.toList());
        // Without any I18nNameField there is nothing that could lack a binding.
        if (nameControlList.size() <= 0) {
            return;
        }
        List<String> nameCombineEntityHasKeyList = new ArrayList<>();
        nameCombineEntityList.forEach(item -> {
            NameCombineEntity nameCombineEntity = (NameCombineEntity) item;
            // Segments are found as in the duplicate check: the entity's own items, or, when it
            // has none, the form items whose name entity id equals this entity's id.
            List<EntityItem<?>> panelContainsItems = nameCombineEntity.getItems();
            if (panelContainsItems.isEmpty()) {
                String nameCombineEntityId = nameCombineEntity.getId();
                panelContainsItems = items.stream()
                        .filter(nameSegItem -> nameSegItem instanceof NameSegField && nameCombineEntityId.equals(((NameSegField) nameSegItem).getNameEntityId()))
                        .collect(Collectors.toList());
            }
            String i18nNameKey = panelContainsItems.stream().findAny()
                    .map(nameSegField -> ((NameSegField) nameSegField).getI18nNameKey()).orElse(null);
            // An entity with no segments adds null, which matches no non-null I18nNameField key
            // below.
            nameCombineEntityHasKeyList.add(i18nNameKey);
        });

        List<String> complexModeKeyList = new ArrayList<>();
        nameControlList.forEach(item -> {
            I18nNameField i18nNameField = (I18nNameField) item;
            // Only fields not in simple mode must be bound; simple-mode fields are skipped.
            if (!i18nNameField.isSimpleModeId()) {
                complexModeKeyList.add(i18nNameField.getKey());
            }
        });
        // A key counts as unbound when no NameCombineEntity's segments carry it; for example
        // complex keys [n1, n2] with bound keys [n1] leave [n2].
        List<String> notBindList = complexModeKeyList.stream()
                .filter(item -> !nameCombineEntityHasKeyList.contains(item)).collect(Collectors.toList());
        if (notBindList.size() > 0) {
            StringJoiner joiner = new StringJoiner(",");
            notBindList.forEach(joiner::add);
            // All unbound keys go into a single error rather than one per field.
            addBuildError(
                    2,
                    "simpleModeId",
                    String.format("姓名：%s，使用复杂模式需关联“国际姓名”控件。", joiner.toString())
            );
        }
    }
}
