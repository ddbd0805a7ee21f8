package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.text.TextUtils;

import com.fenvolia.taskerm.accessibility.AccessibilityCodes;
import com.fenvolia.taskerm.action.ActionRegistry;
import com.fenvolia.taskerm.util.PermissionRequester;
import com.fenvolia.taskerm.util.TaskerExtensions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActionInfoUtil
{

    public static final String[] rebootModes = new String[]{"normal", "recovery", "bootloader", "shutdown"};
    public static final String[] componentTypes = new String[]{"receiver", "activity", "service"};
    public static final String[] mediaCommands = new String[]{"next", "pause", "previous", "toggle", "stop", "play"};
    public static final String[] audioCodecs = new String[]{"amrn", "amrw", "aac"};
    /**
     * This lists the same formats as outputFormatNames, at the same index. Indices 2 and 4 are
     * both AMR narrowband.
     */
    public static final int[] audioFormatCodes = new int[]{MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.OutputFormat.THREE_GPP, MediaRecorder.OutputFormat.AMR_NB, MediaRecorder.OutputFormat.AMR_WB, MediaRecorder.OutputFormat.AMR_NB};
    public static final String[] outputFormatNames = new String[]{"MP4", "3GPP", "AMR Narrowband", "AMR Wideband", "AMR Narrowband"};
    private static final ActionSpec[] actionDefs;
    private static final Map<Integer, Integer> codeToIndex;
    private static final Map<Integer, String> codeToName;
    private static final String[] labelKeys;
    public static String[] labels;
    public static String[] descriptions;
    public static int[] codeOrder;
    private static int[] sortedCodes;
    private static int[] categoryCodes;
    private static int[] groupOrder;
    private static Set<Integer> codeSet;
    private static List<Integer> codeList;
    private static Map<Integer, List<Integer>> groupMembers;
    private static String[] actionNames;

    // Builds the built-in scene used by the given action code and argument index, if any
    public static Scene createScene(Context context, int code, int argIndex) {
        switch (code) {
            case 15:
                if (argIndex == 6)
                    return GridSizes.createLockScene(context);
                break;
            case 436:
                if (argIndex == 4)
                    return GridSizes.createInputScene(context);
                break;
            case 550:
                if (argIndex == 3)
                    return GridSizes.createPopupScene(context);
                break;
            case 551:
                if (argIndex == 2)
                    return GridSizes.createMenuScene(context, LayoutConfig.MenuStyle.Standard, -1);
                break;
            case 552:
                if (argIndex == 6)
                    return GridSizes.createButtonsScene(context);
                break;
            case 595:
                if (argIndex == 5)
                    return GridSizes.createQueryScene(context, true);
                break;
            case 941:
                if (argIndex == 1)
                    return GridSizes.createWebScene(context);
                break;
            default:
                break;
        }
        return null;
    }

    public static SceneDescription describeScene(Resources resources, int code, int argIndex, Scene scene) {
        SceneDescription description = null;
        switch (code) {
            case 15:
                if (argIndex == 6)
                    description = GridSizes.describeLockScene(resources, scene);
                break;
            case 436:
                if (argIndex == 4)
                    description = GridSizes.describeInputScene(resources, scene);
                break;
            case 550:
                if (argIndex == 3)
                    description = GridSizes.describePopupScene(resources, scene);
                break;
            case 551:
                if (argIndex == 2)
                    description = GridSizes.describeMenuScene(resources, scene);
                break;
            case 552:
                if (argIndex == 6)
                    description = GridSizes.describeButtonsScene(resources, scene);
                break;
            case 595:
                if (argIndex == 5)
                    description = GridSizes.describeQueryScene(resources, scene);
                break;
            case 941:
                if (argIndex == 1)
                    description = GridSizes.describeWebScene(resources, scene);
                break;
            default:
                break;
        }
        // Pairs with no built-in scene give null. Otherwise the title is the action's name.
        if (description == null)
            return null;

        description.setTitle(getActionName(code));
        return description;
    }

    public static void setupScene(Context context, TaskerDataStore runner, Scene scene, Action action, int argIndex, Bundle extras) {
        String sceneName = getSceneName(action.getCode(), argIndex);
        // bWithPar is true only when the scene is the built-in one named for this action and
        // argument.
        boolean bWithPar = scene.getName().equals(sceneName);

        if (sceneName.equals(GridSizes.getMenuType())) {
            setupMenu(scene, ExecuteService.getArgument(context, 0, action, extras), ExecuteService.getArgument(context, 1, action, extras), action);
        }
        else if (sceneName.equals(GridSizes.getTextType())) {
            setupText(scene, bWithPar, ExecuteService.resolveArgument(context, 0, action, extras, false),
                    ExecuteService.resolveArgument(context, 1, action, extras, false), ExecuteService.getArgument(context, 2, action, extras));
        }
        else if (sceneName.equals(GridSizes.getWebType())) {
            setupWebView(scene, bWithPar, ExecuteService.getArgument(context, 0, action, extras));
        }
        else if (sceneName.equals(GridSizes.getPopupType())) {
            setupTitleAndHeader(scene, bWithPar, ExecuteService.getArgument(context, 0, action, extras), action.getBoolParam(2).getBool(),
                    action.getBoolParam(4).getBool(), ExecuteService.getArgument(context, 5, action, extras));
        }
        else if (sceneName.equals(GridSizes.getTextEditType())) {
            // The int parameter indexes InputType.values(), so it must stay within 0 to 7. The
            // enum order must not change.
            setupTextEdit(scene, bWithPar, ExecuteService.getArgument(context, 0, action, extras), InputType.values()[action.getIntParam(2).get()],
                    ExecuteService.getArgument(context, 3, action, extras), ExecuteService.getArgument(context, 4, action, extras));
        }
        else if (sceneName.equals(GridSizes.getTextEditParType())) {
            setupTextEditPar(scene, bWithPar, ExecuteService.getArgument(context, 0, action, extras), ExecuteService.getArgument(context, 1, action, extras),
                    action.getBoolParam(2).getBool(), ExecuteService.getArgument(context, 3, action, extras));
        }
        else if (sceneName.equals(GridSizes.getButtonsType())) {
            setupButtons(runner, scene, bWithPar, ExecuteService.getArgument(context, 0, action, extras), action.getIntParam(1).get(),
                    ExecuteService.getArgument(context, 2, action, extras), ExecuteService.getArgument(context, 3, action, extras),
                    ExecuteService.getArgument(context, 4, action, extras), ExecuteService.getArgument(context, 5, action, extras));
        }
    }

    public enum FormatMode
    {
        Raw,
        Formatted,
        TableURIFormatted
    }

    public enum ListOperation
    {
        RemoveDuplicates,
        Reverse,
        RotateLeft,
        RotateRight,
        Shuffle,
        SortAlphaCasefull,
        SortAlphaCasefullReverse,
        SortAlphaCaseless,
        SortAlphaCaselessReverse,
        SortLengthShortestFirst,
        SortLengthLongestFirst,
        SortNumericInteger,
        SortNumericFloatingPoint,
        Squash
    }

    public enum AlarmAction
    {
        SnoozeCurrent,
        DisableCurrentOrNext,
        DisableByLabel,
        DisableByTime,
        DisableAny
    }

    public enum PowerMode
    {
        Normal,
        BatterySaver
    }

    private static void setupButtons(TaskerDataStore runner, Scene scene, boolean bWithPar, String title, int units, String b1, String b2, String b3,
                                     String help) {
        scene.setElementText("Text1", title);

        final List<String> activeButtons = new ArrayList<String>();
        if (b1.length() > 0)
            activeButtons.add(b1);
        if (b2.length() > 0)
            activeButtons.add(b2);
        if (b3.length() > 0)
            activeButtons.add(b3);

        // If any of the three buttons is missing from the scene, the method returns before the
        // help text is set.
        final ButtonElement[] bes = {
                (ButtonElement) scene.getElement("Button1"),
                (ButtonElement) scene.getElement("Button2"),
                (ButtonElement) scene.getElement("Button3")};

        for (final ButtonElement b : bes)
            if (b == null)
                return;

        boolean[] activeBs = new boolean[bes.length];
        switch (activeButtons.size()) {
            case 0:
                break;
            case 1: {
                activeBs[0] = true;
                // With one button, the first slot is stretched to end where the third slot ends,
                // so it fills the whole row.
                bes[0].setWidth(bes[activeBs.length - 1].getRight() - bes[0].getX());
                break;
            }
            // With two buttons, slots 0 and 2 are used and slot 1 stays hidden. The split point x2
            // is the middle of slot 1. For example, with margin 10, slot 1 at x 100 and width 80,
            // x2 is 140. Slot 0 becomes 120 wide, and slot 2 starts at 150 and runs to the scene
            // width minus 10.
            case 2: {
                final int margin = bes[0].getX();
                final int x2 = bes[1].getX() + (bes[1].getWidth() / 2);

                activeBs[0] = true;
                bes[0].setWidth(x2 - (margin * 2));
                activeBs[2] = true;
                bes[2].setX(x2 + margin);
                bes[2].setWidth(scene.getWidth() - bes[2].getX() - margin);
                break;
            }
            case 3: {
                Arrays.fill(activeBs, true);
                break;
            }

            default: {
                break;
            }
        }

        // i walks the entered labels in order while index walks the slots, so with two labels the
        // second label lands in slot 2.
        int i = 0;
        for (int index = 0; index < activeBs.length; index++) {
            if (activeBs[index]) {
                final String t = activeButtons.get(i++);
                if (runner.hasResource(t)) {
                    // units 0 shows only an icon, 1 only text, and 2 both.
                    final boolean icons = units == 0 || units == 2;
                    final boolean text = units > 0;

                    if (icons) {
                        final ActionIcon ai = runner.getIcon(t);

                        if (ai != null)
                            bes[index].setParam(7, ai);
                    }

                    bes[index].setLabel(t);

                    if (!text)
                        bes[index].resetArrays();

                    if (icons && text)
                        bes[index].setButtonPosition(MyButton.BitmapPosition.Left);
                }
            }

            bes[index].setVisible(activeBs[index]);
        }

        scene.setHelpText(help);
    }

    private static void setupTextEdit(Scene scene, boolean bWithPar, String title, InputType inputType, String initialValue, String help) {
        final TextEditElement tee = (TextEditElement) scene.getElement("TextEdit1");
        if (tee != null) {
            setupTitle(scene, bWithPar, title, tee);

            tee.setInputMode(inputType);

            if (initialValue.length() > 0) {
                tee.setText(initialValue);
                tee.applyText();
            }
        }

        scene.setHelpText(help);
    }

    private static void setupMenu(Scene scene, String title, String help, Action a) {
        List<ActionEntry> items = a.getListItems();

        LayoutConfig menuElement = (LayoutConfig) scene.getElement("Menu");

        final boolean fMakEdit = scene.getName().equals(GridSizes.getMenuEditType());
        boolean bWithPar = false;
        boolean bPlain = true;

        // A menu edit scene always counts as parameterised. A select scene stays plain. Any other
        // scene counts as parameterised only when its inner scene has both an Index and a Label
        // element.
        if (!fMakEdit) {
            if (!scene.getName().equals(GridSizes.getMenuSelectType())) {
                Scene menuScene = menuElement.getScene();
                if (menuScene.hasElement("Index") && menuScene.hasElement("Label")) {
                    bWithPar = true;
                    bPlain = false;
                }
            }
        }
        else {
            bWithPar = true;
            bPlain = false;
        }

        // Here bPlain stays true unless bWithPar is set, so this argument is always true.
        setupTitle(scene, bWithPar | bPlain, title, menuElement);

        // With no items on the action, the scene's own entries are copied back into the action.
        // Otherwise the action's items replace the scene's entries.
        if (items == null) {
            items = menuElement.getEntries();
            a.setItems(items);
        }
        else {
            menuElement.setEntries(items);
        }

        if (bPlain)
            GridSizes.setMenuCount(scene, items.size());
        else if (bWithPar)
            GridSizes.setMenuCountAlt(scene, items.size());

        scene.setHelpText(help);
        // Both orientations are re-applied after the menu count changes, so each orientation's
        // layout is rebuilt.
        scene.applyOrientation(Scene.Orientation.Land);
        scene.applyOrientation(Scene.Orientation.Port);

    }

    private static void setupTextEditPar(Scene scene, boolean bWithPar, String title, String label, boolean variantFirst, String help) {
        setupTitle(scene, bWithPar, title, (TextEditElement) scene.getElement("TextEdit1"));

        if (variantFirst) {
            scene.setVariable("%bpar", "1");
        }

        scene.setHelpText(help);
    }

    private static void setupText(Scene scene, boolean bWithPar, String title, String text, String help) {
        setupTitle(scene, bWithPar, title, scene.getElement("Text1"));

        scene.setElementText("Text1", text);
        scene.setHelpText(help);
    }

    private static void setupWebView(Scene scene, boolean bWithPar, String url) {
        WebElement we = (WebElement) scene.getElement("Web1");
        SceneElement title = scene.getElement("Title");
        SceneElement footer = scene.getElement("Footer");

        // The web view is only fitted between title and footer when both exist. Its mode, URL and
        // scrolling are set whenever it exists.
        if (footer != null && title != null) {

            // fit the web view between title and footer in both orientations
            for (int i = 0; i < 2; i++) {
                Scene.Orientation thisO = Scene.Orientation.values()[i];

                if (we != null) {
                    we.setYIn(thisO, title.getBottomIn(thisO));
                    we.setHeightIn(thisO, footer.getYIn(thisO) - we.getYIn(thisO));
                }
            }
        }

        if (we != null) {
            we.setMode(WebElement.WebMode.Direct);
            we.setUrl(url);
            we.setScrollable(true);
        }
    }

    private static void setupTitleAndHeader(Scene scene, boolean bWithPar, String title, boolean bCancelButton, boolean headerVar,
                                            String help) {
        scene.setHelpText(help);
        SceneElement e = scene.getElement("CancelButton");
        if (e != null)
            e.setVisible(bCancelButton);

        boolean bTitleVisible = false;

        // With headerVar set, the title is hidden. Later code only hides it again, so a non-empty
        // title stays hidden.
        if (headerVar) {
            SceneElement t = scene.getElement("Title");
            if (t != null)
                t.setVisible(false);
        }

        final TextElement te = (TextElement) scene.getElement("Title");
        if (te != null) {
            if (TextUtils.isEmpty(title)) {
                te.setVisible(false);
            }
            else {
                te.setTextValue(title);
                bTitleVisible = true;
            }
        }
        SceneElement header = scene.getElement("Header");
        // An auto-sized header is shown only when the title received text.
        if (header != null && header.isAutoSized())
            header.setVisible(bTitleVisible);
    }

    private static void setupTitle(Scene scene, boolean bWithPar, String title, SceneElement element) {
        final SceneElement title2 = scene.getElement("Title");
        final SceneElement header = scene.getElement("Header");

        boolean empty = TextUtils.isEmpty(title);
        if (header != null && header.isAutoSized())
            header.setVisible(!empty);

        if (title2 != null) {
            // A null title leaves the title text as it is, but an empty title is written.
            if (title != null)
                scene.setElementText("Title", title);

            // without a title, give its space to the element
            if (bWithPar && element != null && empty) {
                final SceneElement footer = scene.getElement("Footer");

                if (footer != null && footer.getHeight() > ThemeUtil.getThemeAccentValue(4)) {
                    for (int i = 0; i < 2; i++) {
                        final Scene.Orientation thisO = Scene.Orientation.values()[i];

                        int titleHeight = title2.getHeightIn(thisO), footerHeight = footer.getHeightIn(thisO);
                        footerHeight = titleHeight <= footerHeight ? footerHeight / 2 : footerHeight;
                        final int difference = titleHeight - footerHeight;
                        title2.setHeightIn(thisO, footerHeight);
                        element.setYIn(thisO, element.getYIn(thisO) - difference);
                        element.setHeightIn(thisO, element.getHeightIn(thisO) + difference);
                    }
                }
                else {
                    // Otherwise the element moves up by half the title height. A text edit keeps
                    // its height.
                    for (int i = 0; i < 2; i++) {
                        final Scene.Orientation thisO = Scene.Orientation.values()[i];
                        int change = title2.getHeightIn(thisO) / 2;
                        element.setYIn(thisO, element.getYIn(thisO) - change);

                        if (element.getType() != SceneElement.ElementType.TEXTEDIT)
                            element.setHeightIn(thisO, element.getHeightIn(thisO) + change);
                    }
                }
            }
        }
    }

    public static boolean isViewAction(String actionName) {
        return actionName.equals(GridSizes.getMenuType()) || actionName.equals(GridSizes.getTextType()) ||
                actionName.equals(GridSizes.getWebType()) || actionName.equals(GridSizes.getTextEditType()) ||
                actionName.equals(GridSizes.getTextEditParType()) || actionName.equals(GridSizes.getButtonsType());
    }

    public static Intent createSetAlarmIntent(final Context context, final int hour, final int minutes, final String alarmMessage,
                                              String ringtoneTitle, final int alarmVibrateMode, final boolean faAllowEditing) {
        final Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
        intent.putExtra(AlarmClock.EXTRA_HOUR, hour);
        intent.putExtra(AlarmClock.EXTRA_MINUTES, minutes);

        if (!TextUtils.isEmpty(alarmMessage))
            intent.putExtra(AlarmClock.EXTRA_MESSAGE, alarmMessage);

        // The ringtone and vibrate extras are only added from SDK 19.
        if (AppUtil.getSdkVersion() >= 19) {
            if (!TextUtils.isEmpty(ringtoneTitle)) {
                String ringtoneValue = ringtoneTitle;
                // A silent title maps to the silent ringtone value. Any other title is turned into
                // a URI if possible, and if not the title itself is sent.
                if (RingtoneUtil.isSilentTitle(ringtoneTitle)) {
                    ringtoneValue = AlarmClock.VALUE_RINGTONE_SILENT;
                }
                else {
                    final Uri ringtoneUri = RingtoneUtil.titleToUri(context, RingtoneManager.TYPE_ALARM, ringtoneTitle);
                    if (ringtoneUri != null) {
                        // Overwrite using uri
                        ringtoneValue = ringtoneUri.toString();
                        Logger.logInfo("ActionSpecs", "got ringtone uri " + ringtoneValue);
                    }
                    else
                        Logger.logWarning("ActionSpecs", "couldn't get ringtone uri from title " + ringtoneTitle);
                }

                intent.putExtra(AlarmClock.EXTRA_RINGTONE, ringtoneValue);
            }

            // Mode 0 leaves the vibrate extra unset. Mode 2 sends true and any other mode sends
            // false.
            if (alarmVibrateMode != 0)
                intent.putExtra(AlarmClock.EXTRA_VIBRATE, (alarmVibrateMode == 2));
        }

        intent.putExtra(AlarmClock.EXTRA_MESSAGE, alarmMessage);
        // Allowing editing shows the clock app's UI. Otherwise the UI is skipped.
        intent.putExtra(AlarmClock.EXTRA_SKIP_UI, !faAllowEditing);

        return intent;
    }

    public static ArgumentSpec.PrivacyLevel getOption(int code, int option) {
        return getSpec(code).getPrivacyLevel(option);
    }

    /**
     * Returns the members of group 125, which is null if that group has no entry.
     */
    public static List<Integer> getSubtypes()
    {
        return groupMembers.get(125);
    }

    public static void addActions(Context context, FilterContext fc, boolean isDemo, List<ContextMatch> cms)
    {
        FeatureHelp.loadHelpItems(context, fc,
                ContextMatch.MatchType.FeatureAction,
                ActionInfoUtil.actionNames, "ah",
                ActionInfoUtil.actionDefs,
                isDemo, cms);

        ActionLimits.addPluginListItems(context, fc, ActionLimits.PluginType.Action, ContextMatch.MatchType.FeatureActionPlugin, cms);
    }

    /**
     * Built-in names come first, then matching plugin labels sorted by label, then registry
     * matches and extension matches.
     */
    public static List<String> getActionNames(String filter)
    {
        List<String> result = AppUtil.filterContaining(ActionInfoUtil.actionNames, filter);

        ActionLimits.collectMatchingLabels(ActionLimits.PluginType.Action, filter, result);

        ActionLimits.sortByLabel(ActionLimits.PluginType.Action, result);

        ActionRegistry.collectMatches(filter, result);
        TaskerExtensions.addMatchingSorted(result, filter, ActionInfoUtil.actionNames);
        return result;
    }

    public static boolean canWriteSms(Context context)
    {
        // Below SDK 19 no SMS write permission is needed. From 19 on, either the permission or the
        // app op is enough.
        return AppUtil.getSdkVersion() < 19 || AppUtil.hasPermission(context, "android.permission.WRITE_SMS") || AppUtil.isOpAllowed(context, "android:write_sms");
    }

    public static boolean isActionAvailable(Context context, Action action) {
        final int code = action.getCode();
        final boolean accessibilityCode = AccessibilityCodes.isAccessibilityCode(code);

        // Accessibility codes are reported unavailable when the phone-state permission set has
        // nothing to request.
        if (accessibilityCode && PermissionRequester.forPhoneStateOnlyPermissions(context).hasNoPermissionsToRequest())
            return false;

        // Code 512 is available only when its first int argument is 0 and the accessibility
        // service is available and supports feature 4.
        return accessibilityCode || (code == 512 && action.getIntParam(0).get() == 0 && MyAccessibilityService.isAvailable() && MyAccessibilityService.isFeatureSupported(4, false, "ActionSpecsaras"));
    }

    /**
     * Codes without an accessibility value default to 5.
     */
    public static int getDefaultValue(int code) {
        Integer accessibilityValue = AccessibilityCodes.getAccessibilityValue(code);
        return accessibilityValue == null ? 5 : accessibilityValue;
    }

    /**
     * min is inclusive and max is exclusive. For example, min 0 and max 3 accept 0, 1 and 2.
     */
    public static boolean isIntArgInRange(Action a, int min, int max) {
        int i = a.getIntParam(0).get();

        return i >= min && i < max;
    }

    public static boolean isFeatureCode(int code) {
        return getSpecValue(code) == 50;
    }

    public static boolean isFeatureAction(Action action) {
        return isFeatureCode(action.getCode());
    }

    /**
     * A value of 2 matches whatever value is accepted.
     */
    public static boolean hasArg0Match(Action a, int accepted) {
        int value = a.getIntParam(0).get();
        return value == accepted || value == 2;
    }

    public static boolean hasScriptFunction(Action a, String name) {
        return JavascriptBridge.scriptHasFunction(a.getParamAt(0).getText(), name);
    }

    public static boolean hasScriptFunctionWithArg(Action a, String scriptFunction, int argIndex, int value, String altValue) {
        return JavascriptBridge.scriptHasFunctionWithMatchingArg(a.getParamAt(0).getText(), scriptFunction, argIndex, value, altValue);
    }

    /**
     * Only the listed codes are unsupported. Every other code, including unknown ones, returns
     * true.
     */
    public static boolean isSupportedCode(int code) {
        switch (code)
        {
            case 15:
            case 16:
            case 18:
            case 41:
            case 42:
            case 53:
            case 59:
            case 90:
            case 95:
            case 97:
            case 112:
            case 116:
            case 118:
            case 123:
            case 124:
            case 129:
            case 131:
            case 133:
            case 150:
            case 151:
            case 153:
            case 176:
            case 333:
            case 400:
            case 404:
            case 405:
            case 406:
            case 408:
            case 409:
            case 410:
            case 417:
            case 544:
            case 546:
            case 664:
            case 665:
            case 701:
            case 702:
            case 703:
            case 731:
            case 732:
            case 733:
            case 734:
            case 775:
            case 776:
            case 877:
            case 915:
            case 941:
                return false;

            default:
                return true;
        }
    }

    public static boolean isRecordingCode(int code) {
        return code == 39 || code == 37;
    }

    public static boolean isMediaCode(int code) {
        return code == 48 || code == 47 || code == 49 || code == 46 || code == 194;
    }

    // Index of the argument holding the built-in scene for the given action code
    public static int getSecondaryCode(int code)
    {
        switch (code)
        {
            case 15:
                return 6;
            case 436:
                return 4;
            case 595:
                return 5;
            case 941:
                return 1;
            case 550:
                return 3;
            case 551:
                return 2;
            case 552:
                return 6;
            default:
                return -1;
        }

    }

    public static boolean isVolumeCode(int code) {
        return code == 355 || code == 356 || code == 357;
    }

    public static boolean isSpecialCode(int code) {
        return code == 523 || code == 525 || code == 536 || code == 538;
    }

    public static boolean isRangeCode(int code) {
        return (code >= 11 && code <= 13) || (code >= 23 && code <= 25) || (code == 28);
    }

    /**
     * This maps 0 to 3, 1 to 2 and 3 to 4. Anything else, including 2, maps to 1.
     */
    public static int mapStatus(int i)
    {
        int result = 1;

        if (i == 0) {
            result = 3;
        }
        else if (i == 1) {
            result = 2;
        }
        else if (i == 3) {
            result = 4;
        }

        return result;
    }

    /**
     * This reverses mapStatus: 3 gives 0, 2 gives 1 and 4 gives 3. Anything else, including 1,
     * gives 2, so mapStatus(2) comes back as 2.
     */
    public static int mapStatusInverse(int i)
    {
        int result = 2;

        if (i == 3) {
            result = 0;
        }
        else if (i == 2) {
            result = 1;
        }
        else if (i == 4) {
            result = 3;
        }

        return result;
    }

    /**
     * Returns null when the option has no unit.
     */
    public static String getUnit(int code, int option)
    {
        String str = null;

        if (code == 156 && option == 2)
            str = "ms";
        else if (code == 543 && option == 0)
            str = "s";

        else if (code == 171) {
            if (option == 1)
                return "ms";
            if (option == 2)
                return "%";
        }
        else if (code == 172 && (option == 3 || option == 2))
            return "%";

        return str;
    }

    /**
     * Returns 100 for the listed code and option pairs and 1 for all others.
     */
    public static int getScale(int code, int option)
    {
        int result = 1;

        if ((code == 171 && (option == 1 || option == 0)) || (code == 172 && option == 1)) {
            result = 100;
        }

        return result;
    }

    /**
     * Mode 1 matches only state 0 and mode 2 only state 1. Any other mode matches every state.
     */
    public static boolean isMatchingState(int statecode, int batterySaverMode)
    {
        boolean ret = false;
        if (batterySaverMode == 1)
        {
            ret = statecode == 0;
        }
        else if (batterySaverMode == 2)
        {
            ret = statecode == 1;
        }
        else
        {
            ret = true;
        }

        return ret;
    }

    /**
     * Codes of 1000 and above are custom.
     */
    public static boolean isCustomCode(int code)
    {
        return code >= 1000;
    }

    public static int getChoicesArrayId(int code, int subcode)
    {
        int result = R.array.choices_bool_value;

        if (code == 65 && subcode == 2) {
            result = R.array.choices_bool_value_boolean;
        }

        return result;
    }

    public enum InputType
    {
        Normal,
        CapWords,
        CapLetters,
        NumericDecimal,
        NumericInteger,
        Password,
        PhoneNumber,
        PassCode;
    }

}
