/*
 * Holds one list entry (an optional label, icon and action, plus selection and problem flags) and
 * converts it to and from a PackedObject under the type name and version given here. Callers build
 * it empty, from parts, or from packed data. toPackedObject writes only the fields that are set,
 * so the packed constructor reads each one with a default. Label and action are walked together
 * when variables are renamed or filtered. The action's and icon's package references feed
 * checkProblems, whose result hasProblem reports until the next check.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActionEntry implements Describable {

	private ActionIcon icon;
	private String label;
	private Action action;
	private boolean selected;

	/**
	 * Set only by checkProblems; every constructor leaves it false.
	 */
	private boolean problem;

	public static String getTypeName() {return "ListElementItem";}
	public static int getVersion() {return 1;}

	public ActionEntry() {
		icon = null;
		label = null;
		action = null;
		selected = false;
		problem = false;
	}

	public ActionEntry(String label, ActionIcon icon, Action action) {
		this.icon = icon;
		this.label = label;
		this.action = action;
		selected = false;
		problem = false;
	}

	public ActionEntry(PackedObject data) {
		// Absent keys give defaults: not selected, a null label, and a null action or icon.
		selected = data.getBoolean("sel", false);
		label = data.getString("label", null);

		if (data.contains("action"))
			action = new Action(data.getPackedObject("action"));

		if (data.contains("icon"))
			icon = new ActionIcon(data.getPackedObject("icon"));

		problem = false;
	}

	public void select() { selected = true; }
	public boolean isSelected() { return selected; }
	public void deselect() { selected = false; }

	@Override
	public PackedObject toPackedObject(int context) {
		PackedObject data = new PackedObject(getTypeName(), getVersion());

		// "sel" is written only when true; reading it back with default false restores an
		// unselected entry.
		if (isSelected())
			data.putBoolean("sel", true);

		// An icon that is present but blank is not written, since hasIcon treats it as absent.
		if (hasIcon())
			data.putObject("icon", icon.toPackedObject(context));

		if (hasLabel())
			data.putString("label", label);

		if (hasAction())
			data.putObject("action", action.toPackedObject(context));

		return data;
	}


	public boolean hasAction() {
		return action != null;
	}

	public boolean hasLabel() {
		return label != null;
	}

	public boolean hasIcon() {
		return (icon != null) && (!icon.isBlank());
	}

	public boolean isIconSet() { return hasIcon(); }

	public boolean hasVisibleIcon() {
		// A default icon whose name equals GridSizes.getDefaultName() does not count as visible; a
		// non-default icon, or a default one with any other name, does.
		return hasIcon() && (!icon.isDefault() || !icon.getName().equals(GridSizes.getDefaultName()));
	}

	public ActionIcon getIcon() {
		return icon;
	}

	public Action getAction() { return action; }

	public String getLabel() {
		return label;
	}

	public String resolveLabel(Context context, Bundle extras) {
		return TaskerVariables.getValueWithBundle(context, label, extras);
	}

	public boolean matchesLabel(String ucs, String text) {
		return TaskerVariables.containsVarName(getLabel(), ucs, true);
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setAction(Action action) {
		this.action = action;
	}

	public void setIcon(ActionIcon icon) {
		this.icon = icon;
	}

	public String describe(Resources res) {
		StringBuilder sb = new StringBuilder();

		if (hasLabel()) {
			sb.append("Label: ").append(getLabel());
		}

		if (hasAction()) {
			// A space separates the two parts only when both exist, e.g. "Label: Home Action:
			// ...".
			if (sb.length() > 0) sb.append(" ");
			sb.append("Action: ").append(getAction().describe(res));
		}

		return sb.toString();
	}

	public void collectPackages(PackageManager pm, Set<ItemRef> out) {

		if (hasAction()) {
			Action action = getAction();
			action.collectPackages(pm, out);
		}

		if (hasIcon()) {
			getIcon().collectPackages(out);
		}
	}

	public boolean hasProblem() { return problem; }

	public void checkProblems(PackageManager pm, TaskerDataStore cr) {

		// Cleared first so a resolved problem stops being reported. The set drops duplicate
		// references, and the loop stops at the first unavailable one.
		problem = false;

		Set<ItemRef> packageNames = new HashSet<>();
		collectPackages(pm, packageNames);

		for (ItemRef packageRef: packageNames) {
			if (!packageRef.isAvailable(pm, cr, null)) {
				problem = true;
				break;
			}
		}
	}


	public void updateVariables(String oldName, String newName) {
		if (hasAction()) {
			getAction().updateVariables(oldName, newName);
		}

		if (hasLabel()) {
			// The old name is matched literally and only where no letter, digit or underscore
			// follows, so renaming "%a" to "%b" turns "%a %ab" into "%b %ab". quoteReplacement
			// keeps any "$" or "\" in the new name literal.
			label = label.replaceAll(Pattern.quote(oldName) + "(?![A-Za-z0-9_])", Matcher.quoteReplacement(newName));
		}
	}

	public void applyFilter(boolean careAboutState, Set<String> varNames, boolean acceptAny, boolean onlyStates) {

		if (hasAction())
			getAction().applyFilter(careAboutState, varNames, acceptAny, onlyStates, false);

		if (hasLabel()) {
			TaskerVariables.collectOrCheckTextVars(getLabel(), careAboutState, varNames, acceptAny, onlyStates);
		}
	}

}
