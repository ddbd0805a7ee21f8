/*
 * Lists the four location modes, from Off to HighAccuracy, as plain constants with no data.
 */
package com.fenvolia.taskerm.location;

public enum LocationMode {
	Off,
	DeviceOnly,
	BatterySaving,
	HighAccuracy
}
