/*
 * Builds the arrays of string resource ids, view ids, default values and preference keys that a
 * settings screen uses for its labels, help buttons and checkboxes. Each function starts from a
 * hand-written ArrayList in a fixed order, lets the SettingList passed in contribute its own
 * values, then converts the list to an IntArray, BooleanArray or Array<String>. The label and help
 * functions hand a selector (titleId, labelId, helpInfo?.buttonId, helpInfo?.textId) to
 * collectNonNull. The checkbox functions walk the CheckBoxSetting entries and append to the end.
 * Several lists share one entry order, so inserting a setting into one means inserting it at the
 * same place in each of its partner lists.
 */
package com.fenvolia.taskerm.settings

import net.ixletro.android.taskerm.AppUtil
import net.ixletro.android.taskerm.Constants
import net.ixletro.android.taskerm.R

/**
 * Returns the string ids for the section dividers followed by the setting labels, grouped under
 * the Sensors, User interface, Monitoring and Timing comments. The grouping follows the same
 * section order as getDividerAndLabelViewIds, which lists the matching view ids. A new ArrayList
 * and IntArray are built on every call, and nothing is cached between calls.
 */
internal fun getDividerAndLabelStringIds(manual: SettingList) = arrayListOf(
        R.string.settings_divider_lock,
        R.string.settings_divider_localization,
        R.string.settings_divider_ui_profile_list_view,
        R.string.settings_divider_ui_general,
        R.string.settings_divider_ui_general,
        R.string.settings_divider_screen_off_or_on,
        R.string.settings_divider_screen_off,
        R.string.settings_divider_screen_on,
        R.string.settings_divider_gestures,
        R.string.settings_divider_debug,
        R.string.app_factory_name,

        // Sensors
        R.string.settings_divider_gestures,
        R.string.settings_proximity_sensor,
        R.string.settings_light_sensor,
        R.string.settings_magnet_sensor,
        R.string.settings_pressure_sensor,
        R.string.settings_step_sensor,
        R.string.settings_temperature_sensor,
        R.string.settings_humidity_sensor,

        // User interface
        R.string.settings_profile_textsize_label,
        R.string.settings_show_enable_label,
        R.string.settings_ask_profile_label,
        R.string.settings_confirm_context_and_task_deletes_label,
        R.string.settings_confirm_profile_deletes_label,
        R.string.settings_auto_collapse_label,
        R.string.settings_animations_label,
        R.string.settings_haptic_label,
        R.string.settings_tips_label,
        R.string.settings_orientation_label,
        R.string.settings_orientation_state_sensitivity_label,
        R.string.settings_lock_code_label,
        R.string.settings_lock_all_label,
        R.string.settings_lang_label,

        // Monitoring
        R.string.settings_monitor_fore_label,
        R.string.settings_monitor_trans_label,
        R.string.settings_custom_pulldown_label,
        R.string.settings_launch_check_time_label,
        R.string.settings_custom_not_task_label,
        R.string.settings_qst_task_label,
        R.string.settings_appshortcuts_label,

        // Timing
        R.string.settings_wifi_check_time_label,
        R.string.settings_bt_check_time_label,
        R.string.settings_gps_check_time_label,
        R.string.settings_loc_check_time_label,

        R.string.settings_gps_check_timeout_label,
        R.string.settings_off_check_time_label,
        R.string.settings_off_check_timeout_label,
        R.string.settings_wifi_check_timeout_label,
        R.string.settings_bt_check_timeout_label,

        R.string.settings_gesture_match_sample_rate_initial_label,
        R.string.settings_gesture_match_radius_label,
        R.string.settings_gesture_match_reset_time_label,

        R.string.settings_iterations_label,
        R.string.settings_algorithm_label,
        R.string.settings_focus_time_label,
        R.string.settings_workaround_label,
        R.string.settings_wakeup_label,

        R.string.settings_toast_enable_label,
        R.string.settings_max_tasks_label,
        R.string.settings_update_check_label,
        R.string.settings_allow_ext_label,
        R.string.settings_docs_online_label,
        R.string.settings_extra_logging_label,
        R.string.settings_debugsd_label,
        R.string.settings_autobackup_label,
        R.string.settings_logging_enable_label,

        R.string.settings_hide_status_bar_label,
        R.string.settings_drag_mode_label,
        R.string.settings_appcheck_method_label,
        R.string.word_theme,
        R.string.settings_factory_external_cache_label,
        R.string.settings_save_memory_label,
        R.string.settings_new_cell_api_label,
        R.string.ml_backup_type_google_drive,
        R.string.settings_motion_detection_label,
        R.string.settings_clock_alarms_label,
        R.string.pl_hardware_acceleration,
        R.string.settings_lock_icon_colour_label,
        R.string.settings_monitor_show_icon_label
).also {
    // also hands back the list itself and not the lambda's result. The SettingList's titleId
    // values therefore reach the IntArray only if collectNonNull adds them to this list in place.
    // The selector can return null for an entry.
    manual.collectNonNull(it) { entry -> entry.titleId }
}.toIntArray()

/**
 * Holds the view ids for the divider and label views, written in the same section order as the
 * string ids in getDividerAndLabelStringIds: first the dividers, then Sensors, User interface,
 * Monitoring and Timing.
 */
internal fun getDividerAndLabelViewIds(manual: SettingList) = arrayListOf(
        R.id.settings_divider_lock,
        R.id.settings_divider_localization,
        R.id.settings_divider_ui_profile_list_view,
        R.id.settings_divider_ui_general,
        R.id.settings_divider_monitor_general,
        R.id.settings_divider_screen_off_or_on,
        R.id.settings_divider_screen_off,
        R.id.settings_divider_screen_on,
        R.id.settings_divider_gestures,
        R.id.settings_divider_debug,
        R.id.settings_divider_factory,

        // Sensors
        R.id.settings_accel_when_off_label,
        R.id.settings_prox_when_off_label,
        R.id.settings_light_when_off_label,
        R.id.settings_magnet_when_off_label,
        R.id.settings_pressure_when_off_label,
        R.id.settings_step_when_off_label,
        R.id.settings_temp_when_off_label,
        R.id.settings_humidity_when_off_label,

        // User interface
        R.id.settings_profile_textsize_label,
        R.id.settings_show_enable_label,
        R.id.settings_ask_profile_label,
        R.id.settings_confirm_context_and_task_deletes_label,
        R.id.settings_confirm_profile_deletes_label,
        R.id.settings_auto_collapse_label,
        R.id.settings_animations_label,
        R.id.settings_haptic_label,
        R.id.settings_tips_label,
        R.id.settings_orientation_label,
        R.id.settings_orientation_state_sensitivity_label,
        R.id.settings_lock_code_label,
        R.id.settings_lock_all_label,
        R.id.settings_lang_label,

        // Monitoring
        R.id.settings_monitor_fore_label,
        R.id.settings_monitor_trans_label,
        R.id.settings_custom_pulldown_label,
        R.id.settings_launch_check_time_label,
        R.id.settings_custom_not_task_label,
        R.id.settings_qst_task_label,
        R.id.settings_appshortcut_label,

        // Timing
        R.id.settings_wifi_check_time_label,
        R.id.settings_bt_check_time_label,
        R.id.settings_gps_check_time_label,
        R.id.settings_loc_check_time_label,

        R.id.settings_gps_check_timeout_label,
        R.id.settings_off_check_time_label,
        R.id.settings_off_check_timeout_label,
        R.id.settings_wifi_check_timeout_label,
        R.id.settings_bt_check_timeout_label,

        R.id.settings_gesture_match_sample_rate_initial_label,
        R.id.settings_gesture_match_radius_label,
        R.id.settings_gesture_match_reset_time_label,

        R.id.settings_iterations_label,
        R.id.settings_algorithm_label,
        R.id.settings_focus_time_label,
        R.id.settings_workaround_label,
        R.id.settings_wakeup_label,

        R.id.settings_toast_enable_label,
        R.id.settings_max_tasks_label,
        R.id.settings_update_check_label,
        R.id.settings_allow_ext_label,
        R.id.settings_docs_online_label,
        R.id.settings_extra_logging_label,
        R.id.settings_debugsd_label,
        R.id.settings_change_track_label,
        R.id.settings_logging_enable_label,

        R.id.settings_hide_status_bar_label,
        R.id.settings_drag_mode_label,
        R.id.settings_appcheck_method_label,
        R.id.theme_label,
        R.id.settings_factory_external_cache_label,
        R.id.settings_save_memory_label,
        R.id.settings_new_cell_api_label,
        R.id.settings_google_drive_backup_label,
        R.id.settings_sm_label,
        R.id.settings_clock_alarms_label,
        R.id.settings_ui_hw_accel_label,
        R.id.settings_lock_icon_colour_label,
        R.id.settings_monitor_show_icon_label
).also {
    // Reads each entry's labelId, the view-side counterpart of the titleId gathered in
    // getDividerAndLabelStringIds. A setting's label view and its title string therefore come from
    // the same SettingList entry.
    manual.collectNonNull(it) { entry -> entry.labelId }
}.toIntArray()

/**
 * Returns the title strings for the settings that have help buttons. Its 53 hand-written entries
 * follow the order of getHelpButtonViewIds and getHelpTextStringIds. The launch-check label is
 * picked on every call from the device's API level. For example, on a Lollipop-or-later device,
 * index 11 holds settings_launch_check_time_label_post_l, and on an older device it holds
 * settings_launch_check_time_label.
 */
internal fun getSensorAndTimingStringIds(manual: SettingList) = arrayListOf(
        R.string.settings_divider_gestures,
        R.string.settings_proximity_sensor,
        R.string.settings_light_sensor,
        R.string.settings_magnet_sensor,
        R.string.settings_pressure_sensor,
        R.string.settings_step_sensor,
        R.string.settings_temperature_sensor,
        R.string.settings_humidity_sensor,
        R.string.settings_gesture_match_radius_label,
        R.string.settings_gesture_match_sample_rate_initial_label,
        R.string.settings_gesture_match_reset_time_label,
        if (AppUtil.isLollipopOrLater()) R.string.settings_launch_check_time_label_post_l else R.string.settings_launch_check_time_label,
        R.string.settings_custom_not_task_label,
        R.string.settings_qst_task_label,
        R.string.settings_appshortcuts_label,
        R.string.settings_lock_code_label,
        R.string.settings_iterations_label,
        R.string.settings_loc_check_time_label,
        R.string.settings_gps_check_time_label,
        R.string.settings_gps_check_timeout_label,
        R.string.settings_wifi_check_time_label,
        R.string.settings_wifi_check_timeout_label,
        R.string.settings_bt_check_time_label,
        R.string.settings_bt_check_timeout_label,
        R.string.settings_off_check_time_label,
        R.string.settings_off_check_timeout_label,
        R.string.settings_logging_enable_label,
        R.string.settings_extra_logging_label,
        R.string.settings_debugsd_label,
        R.string.settings_monitor_fore_label,
        R.string.settings_custom_pulldown_label,
        R.string.settings_monitor_trans_label,
        R.string.settings_workaround_label,
        R.string.settings_wakeup_label,
        R.string.settings_toast_enable_label,
        R.string.settings_allow_ext_label,
        R.string.settings_auto_collapse_label,
        R.string.settings_algorithm_label,
        R.string.settings_update_check_label,
        R.string.settings_max_tasks_label,
        R.string.settings_focus_time_label,
        R.string.settings_lock_all_label,
        R.string.settings_autobackup_label,
        R.string.settings_orientation_state_sensitivity_label,
        R.string.settings_factory_external_cache_label,
        R.string.settings_save_memory_label,
        R.string.settings_new_cell_api_label,
        R.string.ml_backup_type_google_drive,
        R.string.settings_motion_detection_label,
        R.string.settings_clock_alarms_label,
        R.string.pl_hardware_acceleration,
        R.string.settings_lock_icon_colour_label,
        R.string.settings_monitor_show_icon_label
).also {
    // Uses the same titleId selector as getDividerAndLabelStringIds, so a SettingList entry's
    // title can be offered to both lists.
    manual.collectNonNull(it) { entry -> entry.titleId }
}.toIntArray()

/**
 * Lists the help button view ids, 53 in all, in the same order as the help texts in
 * getHelpTextStringIds. For example, button_accel_when_off_help at index 0 pairs with
 * settings_help_accel_when_off at index 0.
 */
internal fun getHelpButtonViewIds(manual: SettingList) = arrayListOf(
        R.id.button_accel_when_off_help,
        R.id.button_prox_when_off_help,
        R.id.button_light_when_off_help,
        R.id.button_magnet_when_off_help,
        R.id.button_pressure_when_off_help,
        R.id.button_step_when_off_help,
        R.id.button_temp_when_off_help,
        R.id.button_humidity_when_off_help,
        R.id.button_gesture_match_radius_help,
        R.id.button_gesture_match_sample_rate_initial_help,
        R.id.button_gesture_match_reset_time_help,
        R.id.button_launch_check_time_help,
        R.id.button_custom_not_task_help,
        R.id.button_qst_task_help,
        R.id.button_appshortcuts_help,
        R.id.button_lock_code_help,
        R.id.button_iterations_help,
        R.id.button_loc_check_time_help,
        R.id.button_gps_check_time_help,
        R.id.button_gps_check_timeout_help,
        R.id.button_wifi_check_time_help,
        R.id.button_wifi_check_timeout_help,
        R.id.button_bt_check_time_help,
        R.id.button_bt_check_timeout_help,
        R.id.button_off_check_time_help,
        R.id.button_off_check_timeout_help,
        R.id.button_logging_enable_help,
        R.id.button_extra_logging_help,
        R.id.button_debugsd_help,
        R.id.button_monitor_fore_help,
        R.id.button_custom_pulldown_help,
        R.id.button_monitor_trans_help,
        R.id.button_workaround_help,
        R.id.button_wakeup_help,
        R.id.button_toast_enable_help,
        R.id.button_allow_ext_help,
        R.id.button_auto_collapse_help,
        R.id.button_algorithm_help,
        R.id.button_update_check_help,
        R.id.button_max_tasks_help,
        R.id.button_focus_time_help,
        R.id.button_lock_all_help,
        R.id.button_change_track_help,
        R.id.button_ori_sensitivity_help,
        R.id.button_factory_external_cache_help,
        R.id.button_save_memory_help,
        R.id.button_new_cell_api_help,
        R.id.button_google_drive_backup_help,
        R.id.button_sm_help,
        R.id.button_clock_alarms_help,
        R.id.button_ui_hw_accel_help,
        R.id.button_lock_icon_colour_help,
        R.id.button_monitor_show_icon_help
).also {
    // The safe call makes the selector yield null for an entry whose helpInfo is null, as well as
    // for one whose buttonId is null. Settings without a help button can therefore sit in the same
    // SettingList.
    manual.collectNonNull(it) { entry -> entry.helpInfo?.buttonId }
}.toIntArray()

/**
 * Lists the help text string ids, one for each button in getHelpButtonViewIds and in the same
 * order. The launch-check text is chosen by the same isLollipopOrLater test used in
 * getSensorAndTimingStringIds. On any one device, index 11 of both arrays therefore names the same
 * variant, either the post-Lollipop one or the older one.
 */
internal fun getHelpTextStringIds(manual: SettingList) = arrayListOf(
        R.string.settings_help_accel_when_off,
        R.string.settings_help_prox_when_off,
        R.string.settings_help_light_when_off,
        R.string.settings_help_magnet_when_off,
        R.string.settings_help_pressure_when_off,
        R.string.settings_help_step_when_off,
        R.string.settings_help_temperature_when_off,
        R.string.settings_help_humidity_when_off,
        R.string.settings_help_gesture_match_radius,
        R.string.settings_help_gesture_match_sample_rate_initial,
        R.string.settings_help_gesture_match_reset_time,
        if (AppUtil.isLollipopOrLater()) R.string.settings_help_launch_check_period_post_lollipop else R.string.settings_help_launch_check_period,
        R.string.settings_help_custom_not_task,
        R.string.settings_help_qst_task,
        R.string.settings_help_appshortcuts,
        R.string.settings_help_lock_code,
        R.string.settings_help_iterations,
        R.string.settings_help_loc_check_period,
        R.string.settings_help_gps_check_period,
        R.string.settings_help_gps_check_timeout,
        R.string.settings_help_wifi_check_period,
        R.string.settings_help_wifi_check_timeout,
        R.string.settings_help_bt_check_period,
        R.string.settings_help_bt_check_timeout,
        R.string.settings_help_off_check_period,
        R.string.settings_help_off_check_timeout,
        R.string.settings_help_logging_enable,
        R.string.settings_help_extra_logging,
        R.string.settings_help_debugsd,
        R.string.settings_help_monitor_fore,
        R.string.settings_help_custom_pulldown,
        R.string.settings_help_monitor_trans,
        R.string.settings_help_workaround,
        R.string.settings_help_wakeup,
        R.string.settings_help_toast_enable,
        R.string.settings_help_allow_ext,
        R.string.settings_help_auto_collapse,
        R.string.settings_help_algorithm,
        R.string.settings_help_update_check,
        R.string.settings_help_max_tasks,
        R.string.settings_help_focus_time,
        R.string.settings_help_lock_all,
        R.string.settings_help_autobackup,
        R.string.settings_help_orientation_state_sensitivity,
        R.string.settings_help_factory_external_cache,
        R.string.settings_help_save_memory,
        R.string.settings_help_new_cell_api,
        R.string.settings_help_google_drive_backup,
        R.string.settings_help_motion_detection,
        R.string.settings_help_clock_alarms,
        R.string.settings_help_ui_hw_accel,
        R.string.settings_help_lock_icon_colour,
        R.string.settings_help_monitor_show_icon
).also {
    // Reads helpInfo in the same way as getHelpButtonViewIds, so a setting's help button id and
    // help text id both come from the one helpInfo object on its entry.
    manual.collectNonNull(it) { entry -> entry.helpInfo?.textId }
}.toIntArray()

/**
 * Lists the 27 hand-written checkbox view ids. Position i here matches position i in
 * getCheckboxDefaultValues and getCheckboxPreferenceKeys, as the trailing comments in those two
 * lists show. Reordering this list without reordering those two would pair a checkbox with the
 * wrong default and key.
 */
internal fun getCheckboxViewIds(manual: SettingList) = arrayListOf<Int>(
        R.id.extra_logging_checkbox,
        R.id.docs_online_checkbox,
        R.id.debugsd_checkbox,
        R.id.logging_enable_checkbox,
        R.id.monitor_fore_checkbox,
        R.id.workaround_checkbox,
        R.id.wakeup_checkbox,
        R.id.toast_enable_checkbox,
        R.id.tips_checkbox,
        R.id.lock_all_checkbox,
        R.id.haptic_checkbox,
        R.id.allow_ext_checkbox,
        R.id.ask_profile_checkbox,
        R.id.animations_checkbox,
        R.id.show_enable_checkbox,
        R.id.confirm_context_and_task_deletes_checkbox,
        R.id.confirm_profile_deletes_checkbox,
        R.id.factory_external_cache_checkbox,
        R.id.save_memory_checkbox,
        R.id.new_cell_api_checkbox,
        R.id.monitor_not_actions_checkbox,
        R.id.google_drive_backup_checkbox,
        R.id.sm_checkbox,
        R.id.appshortcut_checkbox,
        R.id.ui_hw_accel_checkbox,
        R.id.lock_icon_colour_checkbox,
        R.id.monitor_show_icon_checkbox
).apply {
    // filterIsInstance keeps only the CheckBoxSetting entries, in the SettingList's own order, and
    // skips every other kind of setting. If the SettingList holds no checkboxes, the array has
    // just the 27 hand-written ids. apply returns the list, so the adds below go straight into the
    // result.
    manual.filterIsInstance<CheckBoxSetting>()
            .forEach {
                // add appends to the end, so the hand-written ids keep indexes 0 to 26. The first
                // CheckBoxSetting's viewId lands at index 27, the second at 28, and so on.
                add(it.viewId)
            }
}.toIntArray()

/**
 * Lists the default checked state for each checkbox, in the same order as getCheckboxViewIds, with
 * a trailing comment naming each one. Every value is a literal except hardware acceleration at
 * index 24, which is read from Constants.Settings2.Defaults.hardwareAccel.
 */
internal fun getCheckboxDefaultValues(manual: SettingList) = arrayListOf(
        false,  // extra_logging
        false,  // docs online
        false,  // debugsd
        false,  // logging enable
        true,   // monitor foreground
        false,  // workaround
        false,  // wakeup
        true,   // toasts
        true,   // tips
        false,  // lock all
        true,   // haptic
        false,  // allow ext
        false,  // ask for profile
        false,  // animations
        true,   // show enable
        true,   // confirm context and task deletes
        true,   // confirm profile deletes
        false,  // use external cache for any file
        true,   // memory saving mode
        false,  // new cell API
        false,  // Monitor notification actions
        false,  // Backup to Google Drive
        false,  // Motion detection
        true,   // Show app shortcuts
        Constants.Settings2.Defaults.hardwareAccel,    // UI Hardware acceleration
        true,   // lock icon colour
        true    // monitor show icon
).apply {
    // Uses the same filter, in the same order, as getCheckboxViewIds. The nth CheckBoxSetting's
    // default therefore lands at the same index as its viewId, 27 plus n counting from zero.
    manual.filterIsInstance<CheckBoxSetting>()
            .forEach {
                // Every CheckBoxSetting appends its defaultValue, with no null check. The default
                // list therefore grows by exactly as many entries as the view-id list does.
                add(it.defaultValue)
            }
}.toBooleanArray()

/**
 * Lists the preference key strings, one per checkbox, in the same order as the view ids and
 * defaults. For example, index 4 is "mFn" for monitor foreground, whose default is true and whose
 * view is monitor_fore_checkbox. toTypedArray at the end yields an Array<String>.
 */
internal fun getCheckboxPreferenceKeys(manual: SettingList) = arrayListOf(
        "leEnle", // extra_logging
        "avo", // docs online
        "dsd", // debugsd
        "lEnable", // logging enable
        "mFn", // monitor foreground
        "workForLoc", // workaround
        "wakeForLoc", // wakeup
        "tEnable", // toasts
        "tpEn", // tips
        "lae", // lock all
        "sHapt", // haptic
        "aExt", // allow ext
        "apn", // ask for profile
        "anm", // enable animations
        "pen", // show enable
        "lPEna", // confirm context and task deletes
        "lPdta", // confirm profile deletes
        "fExtCache", // use external cache for any file
        "saveMemory", // memory saving mode
        "newCellApi", // new cell API
        "notactions", // Monitor notification actions
        "googleDriveBackups", // Backup to Google Drive
        "sigmotion", // Motion detection
        "asactions", // Show app shortcuts
        "hardwareAccel", // UI Hardware acceleration
        "lockIconColour", // lock icon colour
        "mSi" // monitor show icon
).apply {
    // Walks the same CheckBoxSetting entries, in the same order, as the view-id and default
    // functions.
    manual.filterIsInstance<CheckBoxSetting>()
            .forEach {
                // An entry adds a key only when its key is non-null. For this array to stay the
                // same length as the other two checkbox arrays, and for its indexes to line up
                // with theirs, every CheckBoxSetting needs a non-null key.
                it.key?.let { key ->
                    add(key)
                }
            }
}.toTypedArray()
