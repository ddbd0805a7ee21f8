/*
 * Immutable pair of a help button's view id and the string resource id of its help text.
 */
package com.fenvolia.taskerm.settings;

public final class HelpInfo {
	private final int buttonId;
	private final int textId;

	public HelpInfo(int buttonId, int textId) {
		this.buttonId = buttonId;
		this.textId = textId;
	}

	public final int getButtonId() {
		return this.buttonId;
	}

	public final int getTextId() {
		return this.textId;
	}
}
