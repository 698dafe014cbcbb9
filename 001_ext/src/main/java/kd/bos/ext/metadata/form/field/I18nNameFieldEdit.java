/*
 * Text edit for an I18nNameField that carries its simple-mode flag and a list of name-segment
 * keys, starting empty.
 */
package kd.bos.ext.metadata.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.BindingContext;
import kd.bos.form.field.TextEdit;

public class I18nNameFieldEdit extends TextEdit {

    private List<String> nameSegKeyList = new ArrayList<>();

    private boolean simpleModeId;

    @SimplePropertyAttribute(name = "SimpleModeId")
    public boolean isSimpleModeId() {
        return simpleModeId;
    }

    public void setSimpleModeId(boolean simpleModeId) {
        this.simpleModeId = simpleModeId;
    }

    public List<String> getNameSegKeyList() {
        return nameSegKeyList;
    }

    public void setNameSegKeyList(List<String> nameSegKeyList) {
        this.nameSegKeyList = nameSegKeyList;
    }

    @Override
    public Object getBindingValue(BindingContext bctx) {
        // On each binding the field's enabled state follows the flag, editable in simple mode and
        // disabled otherwise, before the base value is returned.
        this.getView().setEnable(isSimpleModeId(), this.getKey());
        return super.getBindingValue(bctx);
    }
}
