/*
 * Builds every action definition and a keyword index from search terms to action codes, each
 * lazily on first use, and exposes both through top-level functions and the ActionRegistry object.
 * allActions and actionTags are the shared state. They are built at most once, under the default
 * synchronized Kotlin lazy, so callers need no set-up or call order. collectMatches feeds the
 * keyword index into addMatchingNames and turns each matched code into a display name.
 * ActionRegistry wraps the same values in @JvmStatic methods so Java can call them without going
 * through INSTANCE.
 */
package com.fenvolia.taskerm.action

import com.fenvolia.taskerm.action.appcontrol.CameraAction
import com.fenvolia.taskerm.action.appcontrol.KillAppAction
import com.fenvolia.taskerm.action.appcontrol.LoadLastAppAction
import com.fenvolia.taskerm.action.audio.AppInfoAction2
import com.fenvolia.taskerm.action.audio.InterruptModeAction
import com.fenvolia.taskerm.action.audio.NotificationChannelInfoAction
import com.fenvolia.taskerm.action.display.DarkModeAction
import com.fenvolia.taskerm.action.display.DisplayDensityAction
import com.fenvolia.taskerm.action.display.ForceRotationAction
import com.fenvolia.taskerm.action.display.ImmersiveModeAction
import com.fenvolia.taskerm.action.display.PokeDisplayAction
import com.fenvolia.taskerm.action.display.StatusBarIconsAction
import com.fenvolia.taskerm.action.display.TurnOffDisplayAction
import com.fenvolia.taskerm.action.googledrive.GoogleDriveDownloadAction
import com.fenvolia.taskerm.action.googledrive.GoogleDriveListAction
import com.fenvolia.taskerm.action.googledrive.GoogleDriveSignInAction
import com.fenvolia.taskerm.action.googledrive.GoogleDriveTrashAction
import com.fenvolia.taskerm.action.googledrive.GoogleDriveUploadFileAction
import com.fenvolia.taskerm.action.input.AuthenticationDialogAction
import com.fenvolia.taskerm.action.input.DialogAction
import com.fenvolia.taskerm.action.input.DialogInputAction
import com.fenvolia.taskerm.action.input.DialogListAction
import com.fenvolia.taskerm.action.input.GetVoiceAction2
import com.fenvolia.taskerm.action.input.InputMethodSelectAction
import com.fenvolia.taskerm.action.input.KeyboardAction
import com.fenvolia.taskerm.action.input.NavigationBarAction2
import com.fenvolia.taskerm.action.location.GetCurrentLocationAction2
import com.fenvolia.taskerm.action.location.PickLocationAction2
import com.fenvolia.taskerm.action.net.AirplaneModeAction
import com.fenvolia.taskerm.action.net.BluetoothConnectionAction
import com.fenvolia.taskerm.action.net.BluetoothInfoAction
import com.fenvolia.taskerm.action.net.HttpAuthAction
import com.fenvolia.taskerm.action.net.HttpRequestDefinition
import com.fenvolia.taskerm.action.net.MobileDataDirectAction
import com.fenvolia.taskerm.action.net.AirplaneRadiosAction
import com.fenvolia.taskerm.action.net.PingAction2
import com.fenvolia.taskerm.action.net.SetMobileNetworkTypeAction
import com.fenvolia.taskerm.action.net.NfcStatusAction
import com.fenvolia.taskerm.action.net.NfcTagDefinition
import com.fenvolia.taskerm.action.settings.NotificationSettingsAction
import com.fenvolia.taskerm.action.phone.ContactViaAppAction
import com.fenvolia.taskerm.action.system.AdbWifiAction
import com.fenvolia.taskerm.action.system.AskPermissionsAction
import com.fenvolia.taskerm.action.system.QueryNextAlarmAction
import com.fenvolia.taskerm.action.system.SensorInfoAction
import com.fenvolia.taskerm.action.system.SetAssistantAction
import com.fenvolia.taskerm.action.system.ShortcutAction
import com.fenvolia.taskerm.action.system.TestSensorAction
import com.fenvolia.taskerm.action.returnvalue.ReturnAction
import com.fenvolia.taskerm.action.backupfunction.DataBackupAction
import com.fenvolia.taskerm.action.backupfunction.FunctionAction
import com.fenvolia.taskerm.action.wavenet.SayWavenetAction
import com.fenvolia.taskerm.adb.ActionList as AdbCommandList
import com.fenvolia.taskerm.function.FunctionBase
import com.fenvolia.taskerm.helper.settingactions.LocationModeHelper
import com.fenvolia.taskerm.helper.settingactions.NotificationPulseHelper
import com.fenvolia.taskerm.helper.settingactions.PowerModeHelper
import com.fenvolia.taskerm.helper.settingactions.RingerModeHelper
import com.fenvolia.taskerm.helper.settingactions.SetSmsAppHelper
import com.fenvolia.taskerm.helper.settingactions.StayOnHelper
import com.fenvolia.taskerm.helper.settingactions.TorchHelper
import com.fenvolia.taskerm.monitor.ConfigTagsKt.addMatchingNames
import com.fenvolia.taskerm.util.containsAllItems
import net.ixletro.android.taskerm.ActionInfoUtil
import java.util.Locale

/**
 * Each action instance is made only when allActions is first read, not at class load. The result
 * serves both as a list of configurables and, as getActions shows, as a Map from Int code to
 * action.
 */
val allActions: ActionList by lazy {
    // Helper classes from settingactions are passed alongside the Action classes, so the
    // ActionList constructor takes both kinds as one variable argument list.
    ActionList(
        ImmersiveModeAction(),
        AuthenticationDialogAction(),
        PowerModeHelper(),
        NotificationPulseHelper(),
        StayOnHelper(),
        LocationModeHelper(),
        SetSmsAppHelper(),
        RingerModeHelper(),
        TorchHelper(),
        DisplayDensityAction(),
        HttpRequestDefinition(),
        StatusBarIconsAction(),
        ForceRotationAction(),
        AskPermissionsAction(),
        PingAction2(),
        InterruptModeAction(),
        GoogleDriveUploadFileAction(),
        BluetoothConnectionAction(),
        DataBackupAction(),
        PokeDisplayAction(),
        GoogleDriveDownloadAction(),
        GoogleDriveListAction(),
        GoogleDriveTrashAction(),
        GoogleDriveSignInAction(),
        KeyboardAction(),
        NavigationBarAction2(),
        AirplaneRadiosAction(),
        SayWavenetAction(),
        TurnOffDisplayAction(),
        NotificationSettingsAction(),
        NotificationChannelInfoAction(),
        AppInfoAction2(),
        BluetoothInfoAction(),
        NfcStatusAction(),
        HttpAuthAction(),
        MobileDataDirectAction(),
        DialogInputAction(),
        DarkModeAction(),
        InputMethodSelectAction(),
        SetAssistantAction(),
        SetMobileNetworkTypeAction(),
        QueryNextAlarmAction(),
        FunctionAction(),
        GetCurrentLocationAction2(),
        CameraAction(),
        PickLocationAction2(),
        ShortcutAction(),
        LoadLastAppAction(),
        SensorInfoAction(),
        TestSensorAction(),
        AdbWifiAction(),
        GetVoiceAction2(),
        NfcTagDefinition(),
        AirplaneModeAction(),
        DialogAction(),
        DialogListAction(),
        ContactViaAppAction(),
        ReturnAction(),
        KillAppAction()
    )
}

/**
 * Search keywords mapped to the action codes they should match.
 */
private val actionTags: Array<ActionTag> by lazy {
    // Collects the tags in a mutable list before freezing them into the array that actionTags
    // holds.
    val more = mutableListOf<ActionTag>()

    // Each FunctionBase entry gives one keyword, its class simple name lowercased, mapped to code
    // 365; a class named Foo would yield the tag "foo". Lowercasing follows the device locale's
    // case rules.
    more.addAll(FunctionBase.all.map { ActionTag(it.javaClass.simpleName.lowercase(Locale.getDefault()), 365) })
    // The same naming rule applies to each ADB command of AdbCommandList(), all mapped to action code 375.
    more.addAll(AdbCommandList().map { ActionTag(it.javaClass.simpleName.lowercase(Locale.getDefault()), 375) })

    // Fixed keywords follow. One tag may list several codes, and one code may sit under several
    // keywords: 906 appears under screen, display, full, status and navigation. "shell" shares
    // code 375 with the ADB command tags, and "hang up" keeps its space.
    more containsAllItems arrayOf(
        ActionTag("shell", 375),
        ActionTag("toast", 548),
        ActionTag("screen", 248, 806, 318, 822, 810, 808, 812, 222, 316, 906),
        ActionTag("display", 248, 806, 318, 808, 906),
        ActionTag("google", 326, 324, 327, 325, 321),
        ActionTag("2g", 363),
        ActionTag("3g", 363),
        ActionTag("4g", 363),
        ActionTag("lte", 363),
        ActionTag("flight", 333, 323),
        ActionTag("gps", 905),
        ActionTag("bluetooth", 311),
        ActionTag("bt", 340, 358, 295, 296, 294, 218),
        ActionTag("adb", 123),
        ActionTag("full", 906),
        ActionTag("status", 906),
        ActionTag("navigation", 906),
        ActionTag("bio", 314),
        ActionTag("credentials", 314),
        ActionTag("lock", 314),
        ActionTag("sleep", 30, 35),
        ActionTag("ssid", 341),
        ActionTag("wifi", 341),
        ActionTag("hang up", 733),
        ActionTag("system", 235),
        ActionTag("global", 235),
        ActionTag("secure", 235),
        ActionTag("menu", 378),
        ActionTag("sound", 445),
        ActionTag("media", 445),
        ActionTag("notification", 512),
        ActionTag("call", 381),
        ActionTag("button", 443)
    )

    // The array built here is cached by lazy, so later calls to collectMatches reuse it unchanged.
    more.toTypedArray()
}

/**
 * Appends to the caller's list the action names whose tags match the given text. Each code is
 * turned into a name through ActionInfoUtil. The first call builds actionTags, which runs
 * FunctionBase.all and AdbCommandList().
 */
fun collectMatches(match: String, list: MutableList<String>) {
    addMatchingNames(actionTags, match, list) { actionCode ->
        ActionInfoUtil.getName(actionCode)
    }
}

/**
 * The registry as Java and the other registries' callers reach it: one shared instance over
 * allActions.
 */
object ActionRegistry {
    @JvmStatic
    fun getInstance() = this

    /**
     * Same object as getActions, typed as the full ActionList for callers that need its list
     * methods.
     */
    @JvmStatic
    fun getAllActions(): ActionList = allActions

    /**
     * Same instance typed as a Map, so callers can look up an action by its Int code.
     */
    @JvmStatic
    fun getActions(): Map<Int, ActionBase<*, *, *>> = allActions

    /**
     * The fully qualified name is required because an unqualified collectMatches inside this
     * object resolves to this member and would call itself endlessly.
     */
    @JvmStatic
    fun collectMatches(match: String, list: MutableList<String>) = com.fenvolia.taskerm.action.collectMatches(match, list)

    val all: List<ActionBase<*, *, *>> get() = allActions.allConfigurables

    /**
     * The result is nullable, so callers must handle a code that matches no action.
     */
    fun getByCode(code: Int): ActionBase<*, *, *>? = allActions.getConfigurableById(code)
}
