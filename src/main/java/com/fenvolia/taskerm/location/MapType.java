/*
 * Map display types, each with an integer code read through getTypeValue. @Keep stops code
 * shrinking from removing or renaming the constants.
 */
package com.fenvolia.taskerm.location;

import android.support.annotation.Keep;

@Keep
public enum  MapType  {
	Normal(1),
	Satellite(2),
	Terrain(3),
	Hybrid(4),
	None(0);

	private final int typeValue;

	public final int getTypeValue() {
		return this.typeValue;
	}

	private MapType(int typeValue) {
		this.typeValue = typeValue;
	}
}
