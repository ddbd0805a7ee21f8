/*
 * Builds the status bar icon picker for the hide-icons action. subscribeAction wraps a fixed list
 * of setting ids in IconOption objects and hands them to appendValueFromSelect for the argument at
 * the builder's current index. The picker is prefilled with the icons currently set to hide.
 * applyConfigurable adds a tip after the base setup, and containsActionId accepts every id.
 */
package com.fenvolia.taskerm.action.display;

import java.util.ArrayList;
import java.util.List;

import com.fenvolia.taskerm.action.settings.SecureSettingsActionBase;
import com.fenvolia.taskerm.action.settings.SecureSettingsEdit;
import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.helper.ArgsEditHelper;
import com.fenvolia.taskerm.helper.LabelProvider;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;

import kotlin.collections.CollectionsKt;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.R;

public final class StatusBarIconsEdit extends SecureSettingsEdit<StatusBarIconsArgs> {
    public StatusBarIconsEdit(ActionEdit actionEdit, SecureSettingsActionBase<StatusBarIconsArgs> secureSettingsActionBase) {
        super(actionEdit, secureSettingsActionBase);
    }

    @Override
    public void subscribeAction(IndexedHasArgs<Action> actionArgsBuilder, ArgsEditHelper<?, ?, ?, ?, ?> argsEditHelper, StatusBarIconsArgs statusBarIconsArgs) {
        // Setting ids that can be hidden. Display names come from DisplayNames, and the list order is
        // the order shown.
        List<String> iconIds = CollectionsKt.listOf(new String[]{"airplane", "alarm_clock", "battery", "bluetooth", "cast", "cdma_eri", "clock", "com.samsung.rcs", "data_connection", "data_saver", "ethernet", "face", "felica_lock", "femtoicon", "gesture", "glove", "gps", "headset", "hotspot", "ime", "ims_volte", "keyguard_wakeup", "knox_container", "lbs", "location", "managed_profile", "mobile", "mute", "nfc", "nfc_on", "phone_evdo_signal", "phone_signal", "phone_signal_second_sub", "popup", "power_saver", "private_mode", "rotate", "safezone", "secure", "smart_bonding", "smart_network", "smart_scroll", "speakerphone", "sync_active", "sync_failing", "toddler", "tty", "volte", "volume", "vowifi", "wearable_gear", "wifi", "wifi_ap", "wifi_oxygen", "wifi_p2p", "wimax", "zen", "left_clock_position", "right_clock_position", "middle_clock_position", "nw_booster"});
        List<IconOption> iconOptions = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iconIds, 10));
        // Each id becomes one option. The id is the value that gets stored, and its formatted name
        // is the text that gets shown.
        for (String iconId : iconIds) {
            iconOptions.add(new IconOption(iconId));
        }
        // The "," passed here is the separator between chosen ids in the stored value, for example
        // "wifi,clock" for two icons. The flag true and the two nulls go to the base picker
        // unchanged.
        appendValueFromSelect((List<? extends LabelProvider>) iconOptions, R.string.dt_icon_to_hide, actionArgsBuilder.getIndex(), argsEditHelper, statusBarIconsArgs.getIconsToHide(), ",", true, null, null);
    }

    @Override
    public void applyConfigurable(Action action) {
        super.applyConfigurable(action);
        // Runs only after the base configuration is done, then adds the status bar icons tip with
        // 1 as its second value.
        tip(R.string.tip_status_bar_icons, 1);
    }

    /**
     * Answers true for any action id, so this editor never rules out an action.
     */
    @Override
    public boolean containsActionId(int actionId) {
        return true;
    }

    /**
     * getLabel returns the raw setting id, while toString returns the name from
     * DisplayNames.formatName. Code that matches saved values against options must therefore use
     * getLabel.
     */
    private static final class IconOption implements LabelProvider {
        private final String id;
        private final String name;

        public IconOption(String id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public String getLabel() {
            return id;
        }

        public IconOption(String id) {
            this(id, DisplayNames.formatName(id));
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
