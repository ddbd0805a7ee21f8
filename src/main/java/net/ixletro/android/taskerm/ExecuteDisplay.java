/*
 * Runs one Display action by switching on its code. The settings codes build a value string, and
 * setting hands it to ExecuteNet.setting for the System table. Status bar, wallpaper, keyguard,
 * lock, car mode and night mode are handled directly, each failure going through fail into err.
 * On/off codes ask wanted for the state to reach given the current one, so a Toggle flips it.
 */
package net.ixletro.android.taskerm;

import android.app.UiModeManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;

import com.fenvolia.taskerm.display.NightModeController;
import com.fenvolia.taskerm.securesettings.SecureSettings;
import com.fenvolia.taskerm.securesettings.SettingsTable;

/**
 * The Display category's actions as a task runs them (ExecuteService.runAction): the display's
 * Android settings (brightness, auto brightness, screen off timeout, auto rotate), the status
 * bar, the wallpaper, the keyguard, the device admin's lock, car mode and night mode. A Set
 * argument is Off, On or Toggle (choices_bool_value).
 */
final class ExecuteDisplay extends ExecuteCategory {

    ExecuteDisplay(ExecuteService service, ExecuteService.Execution e, Action action, SpannableStringBuilder err) {
        super(service, e, action, err);
    }

    Action.ActionResult run() {
        switch (action.getCode()) {
            case 808:
            case 822: return setting(setValue());
            // Brightness is clamped to 0..255 before it is written as text: 300 becomes "255" and
            // -5 becomes "0".
            case 810: return setting(String.valueOf(Math.max(0, Math.min(255, intArg(0)))));
            // Arguments 0, 1 and 2 are seconds, minutes and hours, turned into milliseconds in
            // long arithmetic so a large hour count can't overflow int. For example, 30 s, 2 min
            // and 1 h give 1000 × (30 + 60 × (2 + 60 × 1)) = 3750000.
            case 812: return setting(String.valueOf(1000L * (intArg(0) + 60L * (intArg(1) + 60L * intArg(2)))));
            case 512:
                if (!Mirror.StatusBarApi.canSetStatusBar(service)) return fail("the status bar can't be set here");
                // Choice 0 expands the status bar and any other choice collapses it.
                return Mirror.StatusBarApi.setStatusBarExpanded(service, intArg(0) == 0) ? Action.ActionResult.OK : fail("couldn't set the status bar");
            case 109: return wallpaper();
            case 150:
                if (!KeyguardHelper.hasKeyguardManager(service)) return fail("no keyguard");
                // the helper's argument is the state wanted: false holds a lock that disables it
                KeyguardHelper.setKeyguardEnabled(service, wanted(KeyguardHelper.isKeyguardEnabled()));
                return Action.ActionResult.OK;
            case 16:
                // Without an active device admin, the error text comes from the admin permission
                // check.
                if (!MyDeviceAdminReceiver.isAdminActive(service)) return fail(MyDeviceAdminReceiver.checkAdminPermission(service).getErrorMessage());
                return MyDeviceAdminReceiver.lockScreen(service) ? Action.ActionResult.OK : fail("couldn't lock");
            case 988: return carMode();
            case 989: return nightMode();
            default: return fail("no runner for this action");
        }
    }



    /**
     * The current state is passed so ExecuteNet.wanted can resolve the Set argument, Toggle
     * included, against it.
     */
    private boolean wanted(boolean current) {
        return ExecuteNet.wanted(action, current);
    }

    /** The Set argument (0) as a setting's value: 0, 1, or SecureSettings' toggle. */
    private String setValue() {
        BooleanValue set = action.getBoolArg(0);
        return set.isToggle() ? SecureSettings.toggleKey : (set.isTrue() ? "1" : "0");
    }

    private Action.ActionResult setting(String value) {
        return ExecuteNet.setting(service, action, SettingsTable.System, value, err);
    }

    /** Set Wallpaper: the image of argument 1, sized for the wallpaper, as the type of argument 0. */
    private Action.ActionResult wallpaper() {
        if (!Wallpapers.isWallpaperAvailable(service)) return fail("no wallpaper on this device");
        // The bitmap is loaded at the wallpaper's desired width and height.
        Bitmap image = action.getImageArg(1).getBitmap(service, Wallpapers.getDesiredWidth(service),
                Wallpapers.getDesiredHeight(service), "Wallpaper", false);
        if (image == null) return fail("no image");
        return Wallpapers.setWallpaper(service, image, Wallpapers.indexToType(intArg(0))) ? Action.ActionResult.OK : fail("couldn't set the wallpaper");
    }

    private UiModeManager uiModeManager() {
        return (UiModeManager) service.getSystemService(Context.UI_MODE_SERVICE);
    }

    /** Car Mode: on or off as argument 0 asks; Go Home (1) goes to or leaves the car's home screen. */
    private Action.ActionResult carMode() {
        UiModeManager ui = uiModeManager();
        if (ui == null) return fail("no UI mode manager");
        // Car mode counts as on when the current UI mode type is car; wanted then gives the state
        // to reach.
        boolean on = wanted(ui.getCurrentModeType() == android.content.res.Configuration.UI_MODE_TYPE_CAR);
        NightModeController controller = new NightModeController(service);
        // Without Go Home, NightModeController switches car mode. With it, UiModeManager switches
        // it, using the flag that goes to the car home screen or back home.
        if (!action.getBoolArg(1).isTrue()) {
            if (on) controller.enableCarMode();
            else controller.disableCarMode();
        } else if (on) ui.enableCarMode(UiModeManager.ENABLE_CAR_MODE_GO_CAR_HOME);
        else ui.disableCarMode(UiModeManager.DISABLE_CAR_MODE_GO_HOME);
        return Action.ActionResult.OK;
    }

    /** Night Mode: Off, On, Auto or Toggle (night_mode_choices). */
    private Action.ActionResult nightMode() {
        UiModeManager ui = uiModeManager();
        if (ui == null) return fail("no UI mode manager");
        int mode;
        switch (intArg(0)) {
            case 0: mode = UiModeManager.MODE_NIGHT_NO; break;
            case 1: mode = UiModeManager.MODE_NIGHT_YES; break;
            case 2: mode = UiModeManager.MODE_NIGHT_AUTO; break;
            // Any choice outside 0..2 toggles between yes and no; a current Auto mode isn't yes,
            // so it goes to yes.
            default: mode = ui.getNightMode() == UiModeManager.MODE_NIGHT_YES ? UiModeManager.MODE_NIGHT_NO : UiModeManager.MODE_NIGHT_YES;
        }
        ui.setNightMode(mode);
        return Action.ActionResult.OK;
    }
}
