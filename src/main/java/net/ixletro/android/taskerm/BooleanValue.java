/*
 * Treats an inherited integer as an off, on or toggle flag and maps it to display labels. The
 * setters write only 0 or 1 and mark the value as set, while the readers and the label lookup use
 * the raw number.
 */
package net.ixletro.android.taskerm;

import android.content.res.Resources;

public class BooleanValue extends IntParam {

    public BooleanValue(int data) {
        super(data);
    }

    public BooleanValue(boolean value) {
        super(value ? 1 : 0);
    }

    public BooleanValue() {
        super();
    }
    public BooleanValue(PackedObject po) { super(po); }

    /**
     * Only exactly 1 counts here, so a stored 2 is set but not true.
     */
    public boolean isTrue() { return data == 1;  }
    public boolean isSet() { return data != 0;  }

    // the same members under the names other callers use; value 2 is "toggle"
    public boolean isChecked() { return isSet(); }
    public boolean isOn() { return isSet(); }
    public boolean getBoolValue() { return isSet(); }
    public boolean isToggle() { return data == 2; }
    public int getToggleMode() { return data; }
    public void setChecked(boolean value) { setValue(value); }
    public void setBool(boolean value) { setValue(value); }
    public String toLabel(Resources res) { return getDisplayText(res); }

    public void setValue(boolean value) {
        if (value)
            data = 1;
        else
            data = 0;
        dataSet = true;
    }

    public String getDisplayText(Resources res) {
        return lookupChoice(res, R.array.choices_bool_value);
    }

    public String getDisplayTextFor(Resources res, int group, int code) {
        int arrayId = ActionInfoUtil.getChoicesArrayId(group, code);
        return lookupChoice(res, arrayId);
    }

    /**
     * Uses the stored number as the array index, or index 0 while no value has been set; data 2
     * picks the third entry, so each array used needs an entry for every value stored.
     */
    private String lookupChoice(Resources res, int arrayId) {
        int index = dataSet ? data : 0;
        return ResourceStrings.lookupStringArray(res, arrayId)[index];
    }
}
