package net.ixletro.android.taskerm;
import android.content.res.Resources;
import com.fenvolia.taskerm.action.ActionRegistry;
import com.fenvolia.taskerm.util.AndroidVersions;

/**
 * Maps an action code plus argument index ("adapter") to the label list a chooser shows. Most
 * arrays here are shared statics, so the same instance reaches every caller.
 */
public class ActionInfoUtil {
    public static int[] whiteBalanceLabelIds;
    public static int[] focusModeLabelIds;
    static public int[] argCounts;


    public static final String[]  componentTypes = {"receiver",
            "activity",
            "service"};

    public static final String[] rotationAngles = {"45", "90", "135", "180"};

    public static final String[] outputFormatNames = { "MP4", "3GPP", "AMR Narrowband",
            "AMR Wideband", "AMR Narrowband"};
    private static String[] audioFormatLabels;

    private static int[] sceneModeLabelIds;


    /**
     * Returns null when no branch and no registry entry matches. Early returns skip the registry
     * fallback. Branches that test only the code apply to every adapter of that action.
     */
    public static String[] getChoices(final Resources r, final int code, final int adapter, final Action action) {
        if (code == 165 && adapter == 0) return getLogLevels(r);

        if (code == 162 && adapter == 2) return ProfileChoices.getTypeLabels(r);

        if (code == 162 && adapter == 0) return ProfileChoices.getNameLabels(r);

        if (code == 147 && adapter == 0) return Settings.getOptionLabels(r);

        if (code == 69 && adapter == 1) return ResourceStrings.getStrings(r, SceneElement.nameIdsForAll(r));

        if (code == 109 && adapter == 0) return Wallpapers.getTypeLabels(r);

        if (code == 566 && adapter == 4) return ResourceStrings.getStrings(r, new int[] {
                        R.string.word_default, R.string.word_off, R.string.word_on
                }
        );

        if (code == 175 && adapter == 0) return ResourceStrings.getStrings(r, gestureChoiceIds);

        if (code == 412 && adapter == 4) return FileUtil.getChoiceLabels(r);

        if (code == 667 && adapter == 0) return ResourceStrings.getStrings(r, listChoiceIds);

        if (code == 665 && adapter == 0) return ExtrasFormatter.getChoiceLabels(r);

        // choices and choicesResId are the two outcomes of the chain below. At most one is set,
        // and -1 means no resource was chosen.
        String[] choices = null;
        int choicesResId = -1;

        // Adapters other than 0 and 1 leave both outcomes unset, so they drop through to the
        // registry lookup below. The same holds for unmatched adapters of 153, 455, 101, 191, 135,
        // 596 and 915.
        if (code == 156) {
            if (adapter == 0) // note
                choices = MidiNotation.getNoteNames(r);
            else if (adapter == 1) // octave
                choices = MidiNotation.getOctaveNames(r);
        } else if (code == 369 && adapter == 1) {
            return ResourceStrings.getStrings(r,listActionLabelIds);
        } else if (code == 544 && adapter == 1) {
            return TaskTimer.getChoiceLabels(r);
        } else if (code == 153) {
            if (adapter == 0)
                return ResourceStrings.getStrings(r, new int[] {
                    R.string.word_task, R.string.pl_configuration });
            else if (adapter == 1)
                return ResourceStrings.getStrings(r, new int[] { R.string.word_variable });
        } else if (code == 815 && adapter == 0) {
            return PackageUtil.getChoiceLabels(r);
        } else if (code == 173 && adapter == 0) {
            return MyVpnService.getChoiceLabels(r);
        } else if (code == 185 && adapter == 0) {
            return ResourceStrings.getStrings(r, new int[] {
                    R.string.ml_black_and_white,
                    R.string.ml_enhance_blue,
                    R.string.ml_enhance_green,
                    R.string.ml_enhance_red,
                    R.string.ml_greyscale,
                    R.string.ml_set_alpha});
        } else if (code == 51 && adapter == 2) {
            return TextElement.getChoiceLabels(r);
        } else if (code == 455) {
            if (adapter == 3) {
                // Returns the static array itself, not a copy. A caller that writes into it
                // changes the list for every later call.
                return audioFormatLabels;
            } else if (adapter == 4) {
                return outputFormatNames;
            } else if (adapter == 1) {
                choicesResId = R.array.audio_record_sources;
            }
        } else if (code == 190 && adapter == 0) {
            return ResourceStrings.getStrings(r, new int[] {
                    R.string.ml_horizontal,
                    R.string.ml_vertical});
        } else if (code == 191) {
            if (adapter == 0)
                return ResourceStrings.getStrings(r, new int[] {
                        R.string.word_left,
                        R.string.word_right});
            else if (adapter == 1)
                return rotationAngles;
        } else if (code == 910 && adapter == 0) {
            return ResourceStrings.getStrings(r, new int[] {
                    R.string.ml_submenu_view,
                    R.string.ml_clear_missed_calls,
                    R.string.ml_clear_incoming_calls,
                    R.string.ml_clear_outgoing_calls,
                    R.string.ml_clear_all,
                    R.string.ml_mark_all_acknowledged,
                    R.string.ml_mark_all_read});
        } else if (code == 101) {
            if (adapter == 0) {
                choicesResId = R.array.camera_facings;
            } else if (adapter == 2) {
                return ResourceStrings.getStrings(r, new int[] {
                        R.string.word_none,
                        R.string.ml_series,
                        R.string.ml_chronological});
            } else if (adapter == 6) {
                return ResourceStrings.getStrings(r, sceneModeLabelIds);
            } else if (adapter == 8) {
                return ResourceStrings.getStrings(r, argCounts);
            } else if (adapter == 9) {
                return ResourceStrings.getStrings(r, focusModeLabelIds);
            } else if (adapter == 7) {
                return ResourceStrings.getStrings(r, whiteBalanceLabelIds);
            }
        } else if (code == 552 && adapter == 1) {
            return ResourceStrings.getStrings(r,
                    new int[] {
                            R.string.pl_icon,
                            R.string.pl_text,
                            R.string.ml_icon_and_text
                    });
        } else if (code == 133 && adapter == 1) {
            // The list for adapter 1 depends on which setting adapter 0 selected, read from the
            // action's first argument.
            boolean checkTimes = false;
            boolean checkTimeouts = false;
            boolean focusTimes = false;
            if (action != null) {
                // only need to look at first
                int firstCode = action.getElement(0).getCode();
                // 22 selects timeout labels, 27 focus-time labels, and 14 to 21 inclusive
                // check-time labels. Any other value, or a null action, returns null.
                if (firstCode == 22)
                    checkTimeouts = true;
                else if (firstCode == 27)
                    focusTimes = true;
                else if (firstCode >= 14 && firstCode <= 21)
                    checkTimes = true;
            }

            if (checkTimes)
                return Settings.getCheckTimeLabels(r);
            else if (checkTimeouts)
                return TimeContext.getTimeoutLabels(r);
            else if (focusTimes)
                return Settings.getFocusTimeLabels(r);
            // Returns directly, so the registry fallback is never consulted for this adapter even
            // when nothing matched.
            return null;

        } else if (code == 133 && adapter == 0) {
            // The two version-dependent entries swap only the label text. The number and order of
            // entries stay the same on every OS version.
            return ResourceStrings.getStrings(r, new int[] {
                    AppUtil.isLollipopOrLater()?
                            R.string.settings_launch_check_time_action_label_post_l:
                            R.string.settings_launch_check_time_action_label,
                    R.string.settings_bt_check_time_action_label,
                    R.string.settings_wifi_check_time_action_label,
                    R.string.settings_gps_check_time_action_label,
                    R.string.settings_loc_check_time_action_label,

                    R.string.settings_gps_check_timeout_action_label,
                    R.string.settings_off_check_time_action_label,
                    R.string.settings_off_check_timeout_action_label,
                    R.string.settings_bt_check_timeout_action_label,
                    R.string.settings_wifi_check_timeout_action_label,
                    R.string.settings_focus_time_action_label,

                    R.string.settings_workaround_label,
                    R.string.settings_wakeup_label,
                    AndroidVersions.isBeforeOreo()?
                            R.string.settings_monitor_fore_label:
                            R.string.settings_monitor_fore_label_wont_have_effect,
                    R.string.settings_divider_gestures,

                    R.string.settings_proximity_sensor,
                    R.string.settings_light_sensor,
                    R.string.settings_pressure_sensor,
                    R.string.settings_temperature_sensor,
                    R.string.settings_humidity_sensor,
                    R.string.settings_magnet_sensor,
                    R.string.settings_step_sensor,
                    R.string.settings_clock_alarms_label,
                    R.string.ml_view_runlog,
                    R.string.settings_extra_logging_label,
                    R.string.settings_debugsd_label,
                    R.string.settings_lock_code_label,
                    R.string.settings_appcheck_method_label,
                    R.string.settings_motion_detection_label

            });
        } else if (code == 135) {
            if (adapter == 0)
                choicesResId = R.array.goto_options;
        } else if (code == 820)
            choicesResId = R.array.actionedit_array_action_choices_stay_on;
        else if (code == 53 && adapter == 2)
            choices = WebElement.getChoiceLabels(r);
        else if (code == 612 && adapter == 2)
            choices = VideoElement.getChoiceLabels(r);
        else if (code == 64 && adapter == 2)
            choices = CameraUtils.getChoiceLabels(r);
        else if (code == 989)
            choicesResId = R.array.night_mode_choices;
        else if (code == 443)
            choicesResId = R.array.actionedit_array_action_choices_mediaplayer;
        else if (code == 735)
            choicesResId = R.array.choices_mobile_network_mode;
        else if (code == 310) {
            // From Lollipop on, only two labels are built here. Earlier versions take the full
            // resource array instead.
            if (AppUtil.isLollipopOrLater()) {
                choices = new String[]{
                    ResourceStrings.getString(r, R.string.word_off, new Object[0]),
                    ResourceStrings.getString(r, R.string.word_vibrate, new Object[0])};
            } else
                choicesResId = R.array.actionedit_array_action_choices_silent_mode;
        } else if (code == 312 && adapter == 0) {
            choices = DoNotDisturbHelper.getModeLabels(r);
        } else if (code == 877) {
            // Adapter 9 gets intent targets, and every other adapter gets intent categories.
            if (adapter == 9)
                choicesResId = R.array.intent_targets;
            else
                choicesResId = R.array.android_intent_categories;
        } else if ((code == 525 && adapter == 4) || (code == 523 && adapter == 7))
            choicesResId = R.array.led_colours;
        else if (code == 159)
            choicesResId = R.array.choices_bool_value;
        else if (code == 444 && adapter == 0)
            choicesResId = R.array.choices_bool_value;
        else if ((code == 902 && adapter == 0) || (code == 901 && adapter == 0))
            choicesResId = R.array.get_fix_sources;
        else if (code == 555)
            choicesResId = R.array.beyondpod_choices;
        else if (code == 235)
            choicesResId = R.array.secure_settings_sources;
        else if (code == 905)
            choicesResId = R.array.location_mode_sources;
        else if (code == 555)
            choicesResId = R.array.beyondpod_choices;
        else if (code == 568)
            choicesResId = R.array.dailyroads_choices;
        else if (code == 701 && adapter == 0)
            choicesResId = R.array.dpad_choices;
        else if (code == 703)
            choicesResId = R.array.button_choices;
        else if ((code == 794 || code == 795) && adapter == 1) {
            choicesResId = R.array.element_orientation_choices;
        } else if ((code == 57 || code == 58) && adapter == 2)
            choicesResId = R.array.element_orientation_choices;
        else if (code == 643 && adapter == 0)
            choicesResId = R.array.officetalk_actions;
        else if (code == 643 && adapter == 1)
            choicesResId = R.array.officetalk_statuses;
        else if (code == 371)
            choicesResId = R.array.astrid_choices;
        else if (code == 490)
            choicesResId = R.array.grab_release;
        else if (code == 442 && adapter == 0)
            choicesResId = R.array.in_out_choices;
        else if (code == 124)
            choices = new String[] { "/system",};
        else if (code == 915) {
            if (adapter == 0) {
                // One label per CPU core, numbered from zero. For example, 4 cores give
                // {"0","1","2","3"}. A count of 0 yields an empty, non-null array, which is
                // returned without the registry fallback.
                int cores = CpuFreqUtil.getCpuCount();
                choices = new String[cores];
                for (int i = 0; i < cores; i++)
                    choices[i] = String.valueOf(i);
            }
        }
        else if (code == 458)
            choicesResId = R.array.widgetlocker_choices;
        else if (code == 59)
            choicesResId = R.array.reboot_choices;
        else if (code == 456)
            choicesResId = R.array.jd_data_choices;
        else if (code == 556)
            choicesResId = R.array.newsrob_choices;
        else if (code == 599)
            choicesResId = R.array.duetoday_choices;
        else if ((code == 559 && adapter == 2)
                || (code == 445 && adapter == 3)
                || (code == 171 && adapter == 3)
                || (code == 172 && adapter == 4))
            choicesResId = R.array.array_sound_streams;
        else if (code == 47 && adapter == 1) {
            choices = Scene.getDisplayTypeLabels(r);
        } else if (code == 47 && adapter == 4) {
            choices = Scene.getPositionLabels(r);
        } else if (code == 48 && adapter == 1) {
            choices = Scene.getPositionLabels(r);
        } else if (code == 192 && adapter == 2) {
            choicesResId = R.array.array_sound_streams;
        } else if (code == 192 && adapter == 0) {
            choicesResId = R.array.ringtone_types;
        } else if (code == 195 && adapter == 2) {
            choices = SceneElement.paramLabels(r);
        } else if (code == 194 && adapter == 1) {
            choices = Scene.getElementLabels(r);
        } else if (code == 457)
            choicesResId = R.array.ringtone_types; // same as 192

        else if (code == 341)
            choices = ActionFactory.SensorTypeE.getLabels(r);
        else if (code == 342)
            choices = ActionFactory.SensorTypeC.getLabels(r);
        else if (code == 343)
            choices = ActionFactory.SensorTypeD.getLabels(r);
        else if (code == 344)
            choices = ActionFactory.SensorTypeA.getLabels(r);
        else if (code == 349)
            choices = ActionFactory.SensorTypeG.getLabels(r);
        else if (code == 345)
            choices = ActionFactory.SensorTypeI.getLabels(r);
        else if (code == 346)
            choices = ActionFactory.SensorTypeF.getLabels(r);
        else if (code == 347)
            choices = ActionFactory.SensorTypeH.getLabels(r);
        else if (code == 348)
            choices = ActionFactory.SensorTypeB.getLabels(r);


        else if (code == 595 && adapter == 2)
            choicesResId = R.array.variable_query_input_types;
        else if (code == 426)
            choicesResId = R.array.actionedit_array_action_choices_wifi_control;
        else if (code == 427)
            choicesResId = R.array.actionedit_array_action_choices_wifi_sleep_policy;
        else if (code == 909)
            choicesResId = R.array.actionedit_array_action_choices_contacts;
        else if (code == 512)
            choicesResId = R.array.status_bar_positions;
        else if (code == 596) {
            if (adapter == 1)
                choicesResId = R.array.variable_conversions;
            else if (adapter == 3)
                choicesResId = R.array.base64_modes;
        } else if (code == 119 && adapter == 0) {
            choicesResId = R.array.actionedit_array_map_modes;
        }

        // check default
        if ((choicesResId == -1) && (choices == null))
            choicesResId = ActionRegistry.getAllActions3().getChoicesResId(
                    code, r, adapter, action);

        // return either prepared list or resource to convert to list
        if (choices != null) return choices;
        else if (choicesResId != -1) {
            if (choicesResId == R.array.actionedit_array_action_choices_mediaplayer) {
                String [] values = ResourceStrings.getStringArray(r, choicesResId);
                return values;
            } else {
                return ResourceStrings.getStringArray(r, choicesResId);
            }
        }

        // Reached only when the registry also supplied no resource id.
        return null;
    }

    private static String [] choiceNames;
    /**
     * i must lie within choiceNames. An index outside it throws ArrayIndexOutOfBoundsException.
     */
    public static String getChoiceName(final int i) {
        return choiceNames[i];
    }
    /**
     * Reverse of getChoiceName. The lookup is delegated to AppUtil.indexOf over the same array.
     */
    public static int getChoiceIndex(String name) {
        return AppUtil.indexOf(name, choiceNames);
    }

    private static int[] listChoiceIds;
    private static int[] gestureChoiceIds;


}
