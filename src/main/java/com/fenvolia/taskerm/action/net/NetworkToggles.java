/*
 * Carries five nullable Boolean switches, for Bluetooth, cell, NFC, Wi-Fi and WiMAX, as an
 * ActionInput with annotation indices 0 to 4 in that order. The class only stores them, deriving
 * nothing and applying no defaults.
 */
package com.fenvolia.taskerm.action.net;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;
import com.fenvolia.taskerm.helper.settingactions.ActionInput;

public final class NetworkToggles extends ActionInput {
    @InputOutputArg(getIndex = 0)
    private Boolean bluetooth;
    @InputOutputArg(getIndex = 1)
    private Boolean cell;
    @InputOutputArg(getIndex = 2)
    private Boolean nfc;
    @InputOutputArg(getIndex = 3)
    private Boolean wifi;
    @InputOutputArg(getIndex = 4)
    private Boolean wimax;

    public final Boolean getBluetooth() {
        return this.bluetooth;
    }

    public final void setBluetooth(Boolean bool) {
        this.bluetooth = bool;
    }

    public final Boolean getCell() {
        return this.cell;
    }

    public final void setCell(Boolean bool) {
        this.cell = bool;
    }

    public final Boolean getNfc() {
        return this.nfc;
    }

    public final void setNfc(Boolean bool) {
        this.nfc = bool;
    }

    public final Boolean getWifi() {
        return this.wifi;
    }

    public final void setWifi(Boolean bool) {
        this.wifi = bool;
    }

    public final Boolean getWimax() {
        return this.wimax;
    }

    public final void setWimax(Boolean bool) {
        this.wimax = bool;
    }

    public NetworkToggles(Boolean bluetooth, Boolean cell, Boolean nfc, Boolean wifi, Boolean wimax) {
        this.bluetooth = bluetooth;
        this.cell = cell;
        this.nfc = nfc;
        this.wifi = wifi;
        this.wimax = wimax;
    }

    /**
     * All five toggles start null, so a value that was never given stays distinguishable from an
     * explicit false.
     */
    public NetworkToggles() {
        this(null, null, null, null, null);
    }
}
