/*
 * Holds one Bluetooth device's state as output values, with each constructor property exposed
 * through its getter as a variable that has a name, a label resource and an HTML label resource.
 * Equality and hashing look only at the address, so two instances that differ in flags, name or
 * signal readings still count as the same device in sets and maps.
 */
package com.fenvolia.taskerm.event.net

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable
import net.ixletro.android.taskerm.R

/**
 * The class-level annotation gives the group prefix "bt", and each property annotation below gives
 * its own variable name.
 */
@TaskerOutputObject(varPrefix = "bt")
class OutputBluetoothDevice(
    @get:TaskerOutputVariable(
        name = "connected",
        labelResId = R.string.obj_bt_connected,
        htmlLabelResId = R.string.obj_bt_connected_html
    )
    val connected: Boolean,
    @get:TaskerOutputVariable(
        name = "encrypted",
        labelResId = R.string.obj_bt_encrypted,
        htmlLabelResId = R.string.obj_bt_encrypted_html
    )
    val encrypted: Boolean,
    @get:TaskerOutputVariable(
        name = "paired",
        labelResId = R.string.obj_bt_paired,
        htmlLabelResId = R.string.obj_bt_encrypted_html
    )
    val bonded: Boolean,
    @get:TaskerOutputVariable(
        name = "name",
        labelResId = R.string.name,
        htmlLabelResId = R.string.obj_bt_name_html
    )
    val name: String?,
    @get:TaskerOutputVariable(
        name = "address",
        labelResId = R.string.mac_address,
        htmlLabelResId = R.string.obj_bt_address_html
    )
    val address: String?,
    @get:TaskerOutputVariable(
        name = "major_class",
        labelResId = R.string.obj_bt_major_class,
        htmlLabelResId = R.string.obj_bt_major_class_html
    )
    val majorClass: Int?,
    @get:TaskerOutputVariable(
        name = "major_class_name",
        labelResId = R.string.obj_bt_major_class_name,
        htmlLabelResId = R.string.obj_bt_major_class_name_html
    )
    val majorClassName: String?,
    @get:TaskerOutputVariable(
        name = "class",
        labelResId = R.string.bt_class,
        htmlLabelResId = R.string.obj_bt_class_html
    )
    val btClass: Int?,
    @get:TaskerOutputVariable(
        name = "class_name",
        labelResId = R.string.bt_class_name,
        htmlLabelResId = R.string.obj_bt_class_name_html
    )
    val className: String?,
    @get:TaskerOutputVariable(
        name = "type",
        labelResId = R.string.type,
        htmlLabelResId = R.string.obj_bt_type_html
    )
    val type: String?,
    @get:TaskerOutputVariable(
        name = "signal_strength",
        labelResId = R.string.obj_bt_signal_strength,
        htmlLabelResId = R.string.obj_bt_signal_strength_html
    )
    val rssi: Int?,
    @get:TaskerOutputVariable(
        name = "battery_level",
        labelResId = R.string.obj_bt_battery_level,
        htmlLabelResId = R.string.obj_bt_battery_level_html
    )
    val batteryLevel: Int?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A null other fails here, because other?.javaClass is then null and cannot equal this
        // class.
        if (javaClass != other?.javaClass) return false

        // After the class check this cast cannot fail; it only smart-casts other for the
        // comparison below.
        other as OutputBluetoothDevice

        // Only the address decides equality: two devices with null addresses are equal, and
        // differences in name, signal strength or battery level are ignored.
        return address == other.address
    }

    override fun hashCode(): Int {
        // This matches equals: a null address hashes to 0, so every device without an address
        // lands in the same bucket.
        return address?.hashCode() ?: 0
    }


}
