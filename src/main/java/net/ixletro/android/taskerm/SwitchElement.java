/*
 * Shows an Android Switch whose checked state is handled by the CheckableElement base. Its stored
 * properties are the name and the checked flag. createView hides the switch's on/off text. Packing
 * goes through createDef with format version 1, and copying rebuilds the element from that packed
 * form.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.view.View;
import android.widget.Switch;

public class SwitchElement extends CheckableElement implements Describable {
	protected static final ArgTable propertyDefs =
		new ArgTable(
				4,
				1,

				R.string.pl_name,        "sename:1", 0,
				3,
				R.string.pl_checked,     ""   , 0
		);

	@Override
	public View getView() { return getSwitch(); }

	@Override
	protected ArgTable getArgTable() { return propertyDefs; }

	@Override
	public SceneElement copy(boolean ignored) { return new SwitchElement(toPacked(0)); }
	public SwitchElement () { super(ElementType.SWITCH); }
	public SwitchElement(PackedObject po) { super(ElementType.SWITCH, po, getTypeName(), getElementVersion()); }

	public Switch getSwitch () { return (Switch) getDisplay(); }

	@Override
	public View createView(Context context, int asFlags) {
		Switch st = new Switch(context);
		// Hides the on/off labels drawn on the switch thumb.
		st.setShowText(false);
		return st;
	}

	@Override
	public PackedObject toPacked(int cc) { return super.createDef(getTypeName(), 1, cc); }

	public static String getTypeName () { return "SwitchElement"; }
	public static int getElementVersion () { return 1; }

	@Override
	public int getDefaultWidth (int scale) {
		return 260;
	}
	@Override
	public int getDefaultHeight (int scale) {
		return 180;
	}
}
