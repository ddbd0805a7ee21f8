/*
 * Scene element showing an Android ToggleButton whose off and on labels, label size, scale-X and
 * colour live in parameter slots 2 to 6. onUpdate expands the labels against the scene's
 * variables, applies colour, scale-X and a size scaled like TextElement2's text, then hands on to
 * CheckableElement. Copies go through the packed form, so copy yields an element rebuilt from
 * toPacked.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ToggleButton;

public class ToggleElement extends CheckableElement implements Describable {
    protected static final ArgTable LAYOUT = new ArgTable(4, 1, R.string.pl_name,
            "sename:1",
            0, 3, R.string.word_on, "",
            0, 1, R.string.pl_off_label, "w:1:?",
            0, 1, R.string.pl_on_label, "w:1:?",
            0, 0, R.string.pl_label_size, "6:160:16",
            0, 0, R.string.pl_label_scale_x, "0:200:0100",
            0, 1, R.string.pl_label_colour, "col:1:?",
            0);

    public static String resetArrays() {
        return "ToggleElement";
    }

    public static int hasScrollView() {
        return 1;
    }

    public void setColorString(String colorString) {
        setTextValue(6, colorString);
    }

    public void setScaleXLevel(int level) {
        setIntValue(5, level);
    }

    public ToggleElement() {
        // Defaults match TextElement2: size 16, opaque white, scale-X level 100.
        super(SceneElement.ElementType.TOGGLE);
        setSizeLevel(16);
        setColorString("#FFFFFFFF");
        setScaleXLevel(100);
    }

    public final int getTextSize(Context context) {
        return getIntParam(4).resolveValue(context, getSceneBundle());
    }

    @Override
    public boolean canChangeParam(int i, int j) {
        // The off and on labels in slots 2 and 3 are always changeable.
        return i == 2 || i == 3 || super.canChangeParam(i, j);
    }

    @Override
    public void onScale(Scene.Orientation orientation, float scaleFactor) {
        // Unlike TextElement2, size follows the full factor, so 16 at 1.5 becomes 24; a set size
        // parameter is left alone.
        if (!isParamSet(4)) {
            setSizeLevel(TextElement2.scaleToEven(getSizeLevel(), scaleFactor));
        }
    }

    public void setSizeLevel(int level) {
        setIntValue(4, level);
    }

    @Override
    public View createView(Context context, int i) {
        return new ToggleButton(context);
    }

    @Override
    public View getView() {
        return getToggleButton();
    }

    @Override
    protected ArgTable getArgTable() {
        return LAYOUT;
    }

    public ToggleButton getToggleButton() {
        return (ToggleButton) getDisplay();
    }

    public PackedObject toPacked(int i) {
        return super.createDef(resetArrays(), 1, i);
    }

    /**
     * The flag is ignored; the copy is rebuilt from a packed form made with flags 0.
     */
    public SceneElement copy(boolean flag1) {
        return new ToggleElement(toPacked(0));
    }

    public ToggleElement(PackedObject contextBundle) {
        super(ElementType.TOGGLE, contextBundle, resetArrays(), hasScrollView());
    }

    public final int getSizeLevel() {
        return getIntValue(4);
    }

    public final String getColorString(Context context) {
        // Colour variables are expanded from ThemeConfig's default variables rather than the scene
        // bundle used for the labels.
        return SceneElement.expandText(context, getTextValue(6), "#FFFFFFFF", ThemeConfig.getDefaultVariables());
    }

    public final int getColor(Context context) {
        return HexColorUtils.hexToColor(getColorString(context));
    }

    @Override
    public boolean matchesText(String s, String s1) {
        // Also matches the variable name in the size parameter or either label.
        return super.matchesText(s, s1) ||
                getIntParam(4).containsVarName(s) ||
                TaskerVariables.containsVarName(getTextValue(2), s, true) ||
                TaskerVariables.containsVarName(getTextValue(3), s, true);
    }

    @Override
    protected void onUpdate(Context context, TaskerDataStore taskLibrary, int i) {
        final ToggleButton tb = getToggleButton();
        // Without a view nothing is updated, including the CheckableElement part.
        if (tb != null) {
            String s = TaskerVariables.getValueWithBundle(context, getTextValue(2), getSceneBundle());
            // A label that expands to empty keeps the button's current text.
            if (!TextUtils.isEmpty(s)) tb.setTextOff(s);

            s = TaskerVariables.getValueWithBundle(context, getTextValue(3), getSceneBundle());
            if (!TextUtils.isEmpty(s)) tb.setTextOn(s);

            tb.setTextColor(getColor(context));
            tb.setTextScaleX(TextElement2.toScaleFactor(getIntValue(5)));

            // As in TextElement2.applyStyle, a scale of 1.0 means the scene scale is used.
            float f = (float) ((getScale() == 1.0D) ? getSceneScale() : getScale());
            tb.setTextSize(TextElement2.scaleToEven(getTextSize(context), f));
            super.onUpdate(context, taskLibrary, i);
        }
    }
}
