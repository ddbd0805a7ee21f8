/*
 * Supplies a ListView with one row per TaskerProfile. reload() asks a TaskerDataStore for a sorted
 * list, then hands the list swap and notifyDataSetChanged to RxUtils.runOnMainThread. getView
 * builds or recycles a row and picks the collapsed or full layout from the profile's isClipboard
 * flag. It then fills in the name, lock icon, enable switch, up to four context blocks and two
 * task slots. Every touch, click and long click is passed on with the row position to one of four
 * listener interfaces registered through setListeners. release() clears the listeners and
 * resources and sets a flag that makes later name clicks do nothing.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolia.taskerm.rx.RxUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the base class's context field and its getSelectedCount. Row ids returned by getItemId are
 * plain positions.
 */
public class ProfileListAdapter extends BaseListAdapter {
    private LayoutInflater inflater;
    /**
     * Supplies the sorted profiles and resolves task IDs in getView. It is replaced only when
     * reload receives a non-null store.
     */
    private TaskerDataStore profileManager;
    private PackageManager packageManager;
    private Resources resources;

    /**
     * Receives taps on a task slot. taskSlot is 0 or 1, matching the indexes of the holder's task
     * arrays, and longPress is true for long clicks.
     */
    public interface TaskClickListener {
        void onTaskClick(View v, int profilePosition, int taskSlot, boolean longPress);
    }

    /**
     * type is the MotionEvent action. The enable switch passes local coordinates with both flags
     * true. The name text passes local coordinates with both flags false. Context and task views
     * pass screen coordinates with both flags false.
     */
    public interface ProfileTouchListener {
        boolean onProfileTouch(ListView list, int profilePosition, int type, float x, float y, boolean relativeToParent, boolean onTextView);
    }

    /**
     * type marks the gesture: 0 when the enable switch changes, 2 for a click on the name and 3
     * for a long click on the name.
     */
    public interface ProfileClickListener {
        void onProfileClick(ListView list, int type, int profilePosition);
    }

    /**
     * subContextType is the tapped context's getType value, not the slot index it is drawn in.
     */
    public interface ContextClickListener {
        void onContextClick(View v, int profilePosition, int subContextType, boolean longPress);
    }

    /**
     * Any of these may be null. Each call site checks its listener before calling it, including
     * the delayed runnables, and release() sets them back to null.
     */
    protected TaskClickListener taskListener = null;
    protected ContextClickListener contextListener = null;
    protected ProfileClickListener profileListener = null;
    protected ProfileTouchListener touchListener = null;

    /**
     * Default icons for context blocks. Under a light theme the colour filter is set on these
     * drawable objects in the constructor.
     */
    private Drawable iconTime, iconLocation, iconEvent, iconState, iconDay;
    private int subTextColour, highlightColour, textColour;
    /**
     * Passed to sortProfiles on each reload. setGroupMode alone does not re-sort the current list.
     */
    private int groupMode = 0;
    /**
     * True when the last reload used SortOrder.User. getView passes it to
     * ActionDragHelper.showMarker for each row.
     */
    private boolean isUserMode;
    private boolean released = false;

    private SharedPreferences prefs;

    /**
     * Only ever replaced as a whole, inside the main-thread runnable in reload. It is never edited
     * in place, so getCount and getView read the same list until the next swap.
     */
    private List<TaskerProfile> profiles = new ArrayList<TaskerProfile>();

    /**
     * The list starts empty, so no rows show until reload has run.
     */
    public ProfileListAdapter(Context context, TaskerDataStore pm, int groupMode, TaskerProfile.SortOrder sortOrder) {
        super(context, "ProfileListAdapter");

        profileManager = pm;
        this.groupMode = groupMode;

        inflater = LayoutInflater.from(context);
        packageManager = context.getPackageManager();

        resources = context.getResources();

        iconTime = ThemeUtils.getThemedDrawable(context, R.attr.iconContextTime);
        iconLocation = ThemeUtils.getThemedDrawable(context, R.attr.iconContextLoc);
        iconEvent = ThemeUtils.getThemedDrawable(context, R.attr.iconContextEvent);
        iconState = ThemeUtils.getThemedDrawable(context, R.attr.iconContextState);
        iconDay = ThemeUtils.getThemedDrawable(context, R.attr.iconContextDay);

        subTextColour = ThemeUtils.getSecondaryTextColour(context);
        textColour = ThemeUtils.getPrimaryTextColour(context);

        highlightColour = ThemeUtils.getThemedColourNamed(context, R.attr.colourGreen, "ProfileListAdapter/ac2");

        // SRC_IN keeps each icon's shape and replaces its colours with the background icon colour,
        // so the icons match the light theme.
        if (ThemeUtils.isLightThemeNow()) {
            Drawable[] icons = {iconTime, iconLocation, iconEvent, iconState, iconDay};
            for (Drawable icon : icons)
                icon.setColorFilter(ThemeColours.getBackgroundIconColour(context), PorterDuff.Mode.SRC_IN);
        }

        // getView reads pen mode, text size and, on clicks, the animation flag from these
        // preferences each time. Changes therefore show on the next bind without building a new
        // adapter.
        prefs = context.getSharedPreferences(Constants.actionPreffy, Context.MODE_PRIVATE);
    }

    /**
     * Defaults to true when the key is missing. In pen mode the enable switch stays visible even
     * on collapsed rows (see isExpanded in getView).
     */
    public static boolean isPenMode(SharedPreferences prefs) {
        return prefs.getBoolean("pen", true);
    }

    private void setProfileManager(TaskerDataStore pm) {
        profileManager = pm;
    }

    /**
     * After this, only the name click handler checks the released flag. The other handlers still
     * run, but they find their listener null and return without doing anything.
     */
    @Override
    public void release() {
        super.release();

        inflater = null;
        profileManager = null;
        packageManager = null;
        resources = null;
        iconTime = null;
        iconLocation = null;
        iconEvent = null;
        iconDay = null;
        iconState = null;
        taskListener = null;
        contextListener = null;
        profileListener = null;
        touchListener = null;

        prefs = null;

        released = true;
    }

    public void setListeners(ProfileClickListener pl,
                             ContextClickListener cl,
                             TaskClickListener tl,
                             ProfileTouchListener to) {
        profileListener = pl;
        contextListener = cl;
        taskListener = tl;
        touchListener = to;
    }

    public void setGroupMode(int groupMode) {
        this.groupMode = groupMode;
    }

    /**
     * When refresh is false, only the stored mode changes, and rows keep their old grouping until
     * the next reload.
     */
    public void setGroupModeAndRefresh(int groupMode, TaskerProfile.SortOrder sortOrder, boolean refresh) {
        this.groupMode = groupMode;

        if (refresh)
            reload("setShowDetails", sortOrder, null);
    }

    /**
     * Sorting runs on the calling thread. Only the assignment and notifyDataSetChanged are posted,
     * so profiles is changed only inside that runnable. A null pm keeps the current store.
     */
    public void reload(String source, TaskerProfile.SortOrder sortOrder, TaskerDataStore pm) {
        isUserMode = sortOrder == TaskerProfile.SortOrder.User;

        if (pm != null)
            setProfileManager(pm);

        // Uses the current groupMode. When changing both mode and order, call setGroupMode before
        // this or use setGroupModeAndRefresh.
        final List<TaskerProfile> sorted = profileManager.sortProfiles(context, sortOrder, groupMode);

        RxUtils.runOnMainThread(() -> {
            profiles = sorted;
            notifyDataSetChanged();
        });
    }

    private boolean hasProfileListener() {
        return profileListener != null;
    }

    /**
     * Defaults to false. When true, a click on the name of an expanded row animates the collapse
     * before the click is delivered 200 ms later.
     */
    public boolean isAnimationEnabled() {
        return prefs.getBoolean("anm", false);
    }


    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final TaskerProfile profile = profiles.get(position);
        if (profile == null)              // problem: unknown profile for this ID
            return convertView;

        final boolean isPenMode = isPenMode(prefs);

        // Affects only the enable switch. It is shown on full rows always, and on collapsed rows
        // only in pen mode.
        final boolean isExpanded = isPenMode || !profile.isClipboard();
        // Set on the enable switch. It reports coordinates local to the switch, with
        // relativeToParent and onTextView both true.
        View.OnTouchListener profileListTouchListener = new View.OnTouchListener() {
            // touches on the enable switch
            public boolean onTouch(View v, MotionEvent event) {
                if (touchListener != null)
                    return touchListener.onProfileTouch((ListView) parent, position, event.getAction(), event.getX(), event.getY(), true, true);
                else
                    return false;
            }
        };

        // Turns a local touch point into screen coordinates by adding the view's on-screen origin.
        // For example, a touch at (10, 5) in a view whose origin is at (100, 400) is reported as
        // (110, 405).
        View.OnTouchListener profileListRawTouchListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (touchListener != null) {
                    int[] l = new int[2];
                    v.getLocationOnScreen(l);
                    return touchListener.onProfileTouch((ListView) parent, position, event.getAction(),
                            event.getX() + l[0], event.getY() + l[1], false, false);
                } else
                    return false;
            }
        };

        ViewHolder holder;

        // A recycled row carries its ViewHolder as its tag. A fresh holder has a null nameText,
        // which forces inflation in the next step.
        if (convertView == null)
            holder = new ViewHolder();
        else
            holder = (ViewHolder) convertView.getTag();

        // Inflates when there is no filled holder, or when the recycled row was built for the
        // other layout. A collapsed holder has no context or task arrays, so it cannot serve a
        // full profile, and a full holder does not match a collapsed one.
        if ((holder.nameText == null) || (holder.collapsed != profile.isClipboard())) {
            // Inflated with a null root, so the layout root's own layout parameters are not
            // applied at this point.
            convertView = inflater.inflate(profile.isClipboard() ? R.layout.profile_list_item_collapsed : R.layout.profile_list_item, null);

            holder = new ViewHolder();

            holder.collapsed = profile.isClipboard();

            holder.listItem = (LinearLayout) convertView.findViewById(R.id.list_item);
            holder.indicatorLayout = (LinearLayout) convertView.findViewById(R.id.indicator_layout);
            holder.nameText = (TextView) convertView.findViewById(R.id.profile_name);
            BaseListAdapter.applyTitleStyle(holder.nameText);
            holder.lockIcon = (ImageView) convertView.findViewById(R.id.icon_lock);
            ThemeColours.tintImageView(context, holder.lockIcon, ThemeUtils.getPrimaryTextColour(context));
            holder.problemIcon = (ImageView) convertView.findViewById(R.id.problem_icon);
            holder.enabledSwitch = (MySwitch) convertView.findViewById(R.id.button_enabled);
            holder.enabledSwitch.setTextOff(ResourceStrings.getFormattedString(context, R.string.word_off));
            holder.enabledSwitch.setTextOn(ResourceStrings.getFormattedString(context, R.string.word_on));

            holder.dragMargin = convertView.findViewById(R.id.drag_margin);

            // Only the full layout has logic, context and task views. For collapsed rows these
            // arrays stay null, and later code checks isClipboard before using them.
            if (!profile.isClipboard()) {
                // Three logic icons sit between up to four context blocks. Icon i joins context
                // block i and block i + 1.
                holder.logicIcons = new TextView[3];
                holder.logicIcons[0] = (TextView) convertView.findViewById(R.id.logic_icon_one);
                holder.logicIcons[1] = (TextView) convertView.findViewById(R.id.logic_icon_two);
                holder.logicIcons[2] = (TextView) convertView.findViewById(R.id.logic_icon_three);

                holder.contextLayouts = new LinearLayout[4];

                holder.contextProblemIcons = new ImageView[4];
                holder.contextIcons = new ImageView[4];
                holder.contextTexts = new TextView[4];

                holder.contextLayouts[0] = (LinearLayout) convertView.findViewById(R.id.context_layout_one);
                holder.contextLayouts[1] = (LinearLayout) convertView.findViewById(R.id.context_layout_two);
                holder.contextLayouts[2] = (LinearLayout) convertView.findViewById(R.id.context_layout_three);
                holder.contextLayouts[3] = (LinearLayout) convertView.findViewById(R.id.context_layout_four);
                holder.contextTexts[0] = (TextView) convertView.findViewById(R.id.context_text_one);
                holder.contextTexts[1] = (TextView) convertView.findViewById(R.id.context_text_two);
                holder.contextTexts[2] = (TextView) convertView.findViewById(R.id.context_text_three);
                holder.contextTexts[3] = (TextView) convertView.findViewById(R.id.context_text_four);

                holder.contextIcons[0] = (ImageView) convertView.findViewById(R.id.icon_one);
                holder.contextIcons[1] = (ImageView) convertView.findViewById(R.id.icon_two);
                holder.contextIcons[2] = (ImageView) convertView.findViewById(R.id.icon_three);
                holder.contextIcons[3] = (ImageView) convertView.findViewById(R.id.icon_four);

                holder.contextProblemIcons[0] = (ImageView) convertView.findViewById(R.id.context_problem_icon_one);
                holder.contextProblemIcons[1] = (ImageView) convertView.findViewById(R.id.context_problem_icon_two);
                holder.contextProblemIcons[2] = (ImageView) convertView.findViewById(R.id.context_problem_icon_three);
                holder.contextProblemIcons[3] = (ImageView) convertView.findViewById(R.id.context_problem_icon_four);

                // Two task slots, each with three text lines. The first index is the taskSlot
                // later passed to TaskClickListener.
                holder.taskLayouts = new LinearLayout[2];
                holder.taskIcons = new ImageView[2];
                holder.taskEnterExitIcons = new ImageView[2];
                holder.taskTexts = new TextView[2][3];
                holder.taskProblemIcons = new ImageView[2];
                holder.taskLockIcons = new ImageView[2];

                holder.taskLayouts[0] = (LinearLayout) convertView.findViewById(R.id.task_layout_one);
                holder.taskLayouts[1] = (LinearLayout) convertView.findViewById(R.id.task_layout_two);

                holder.taskTexts[0][0] = (TextView) convertView.findViewById(R.id.task_text_one_line_one);
                holder.taskTexts[0][1] = (TextView) convertView.findViewById(R.id.task_text_one_line_two);
                holder.taskTexts[0][2] = (TextView) convertView.findViewById(R.id.task_text_one_line_three);

                holder.taskTexts[1][0] = (TextView) convertView.findViewById(R.id.task_text_two_line_one);
                holder.taskTexts[1][1] = (TextView) convertView.findViewById(R.id.task_text_two_line_two);
                holder.taskTexts[1][2] = (TextView) convertView.findViewById(R.id.task_text_two_line_three);

                // Task text colour is set once here at inflation. Binding does not change it
                // afterwards.
                for (int task = 0; task < holder.taskTexts.length; task++)
                    for (int n = 0; n < holder.taskTexts[task].length; n++)
                        holder.taskTexts[task][n].setTextColor(subTextColour);

                holder.taskEnterExitIcons[0] = (ImageView) convertView.findViewById(R.id.icon_context_enter);
                holder.taskEnterExitIcons[1] = (ImageView) convertView.findViewById(R.id.icon_context_exit);

                holder.taskIcons[0] = (ImageView) convertView.findViewById(R.id.task_icon_one);
                holder.taskIcons[1] = (ImageView) convertView.findViewById(R.id.task_icon_two);

                holder.taskProblemIcons[0] = (ImageView) convertView.findViewById(R.id.task_problem_icon_one);
                holder.taskProblemIcons[1] = (ImageView) convertView.findViewById(R.id.task_problem_icon_two);

                holder.taskLockIcons[0] = (ImageView) convertView.findViewById(R.id.task_lock_icon_one);
                holder.taskLockIcons[1] = (ImageView) convertView.findViewById(R.id.task_lock_icon_two);
                for (ImageView im : holder.taskLockIcons)
                    ThemeColours.tintImageView(context, im, ThemeUtils.getPrimaryTextColour(context));

                // Under a light theme, context and task blocks get the platform's selectable item
                // background so taps show feedback.
                if (ThemeUtils.isLightThemeNow()) {
                    int backgroundRid = ThemeUtils.getThemedIconId(context, android.R.attr.selectableItemBackground);

                    for (LinearLayout layout : holder.contextLayouts)
                        layout.setBackgroundResource(backgroundRid);

                    for (LinearLayout layout : holder.taskLayouts)
                        layout.setBackgroundResource(backgroundRid);
                }

            }

            // The tag is stored only after inflation. A reused row keeps the holder it was tagged
            // with before.
            convertView.setTag(holder);
        }

        // Final copy for the name click handler, which runs the collapse animation on these views
        // after getView has returned.
        final ViewHolder shownHolder = holder;

        if (ThemeUtils.isLightThemeNow())
            holder.nameText.setBackgroundResource(ThemeUtils.getThemedIconId(context, android.R.attr.selectableItemBackground));

        updateItemBackground(position, holder.indicatorLayout);

        // The drag marker depends on isUserMode, so it follows the sort order of the last reload.
        ActionDragHelper.showMarker(context, holder.dragMargin, isUserMode, parent.getWidth(), 52, ThemeUtils.getDragMarginColour(context));

        // The name is highlighted only when the profile is available and allActive is true.
        // Otherwise it uses the primary text colour.
        holder.nameText.setTextColor(profile.isAvailable() && profile.allActive() ? highlightColour : textColour);
        // In landscape, describeSubContext lists every set argument of an action. Otherwise it
        // lists only the first argument.
        final boolean showTaskerNames = AppUtil.isLandscape(resources);

        ThemeUtils.applyTextSize(prefs, holder.nameText);

        // Profiles without a label show a generated description instead.
        holder.nameText.setText(profile.hasLabel() ? profile.getLabel() : profile.buildDescription(context, true, false, false));

        final Context con = context;
        holder.nameText.setHapticFeedbackEnabled(false);
        holder.nameText.setOnTouchListener(new View.OnTouchListener() {
            // this is supposed to return true if it handles the event completely,
            // false if clicks is to be passed to regular click listener
            public boolean onTouch(View v, MotionEvent event) {
                // Unlike the switch handler, this passes coordinates local to the name view with
                // both flags false.
                if (touchListener != null)
                    return touchListener.onProfileTouch((ListView) parent, position, event.getAction(), event.getX(), event.getY(), false, false);
                else
                    return false;
            }
        });
        holder.nameText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clicks that arrive after release() are ignored, since the preferences and
                // listeners are gone by then.
                if (released)
                    return;

                if (profile != null)
                    Logger.debug("ProfileListAdapter", "collapsed: " + profile.isClipboard());

                // While any items are selected (count above zero), the click goes straight to the
                // listener with type 2, with no animation and no delay.
                int lvp = getSelectedCount();

                if (lvp > 0) {
                    if (hasProfileListener())
                        profileListener.onProfileClick((ListView) parent, 2, position);
                } else {
                    // if collapsing when animations enabled, animate and click delayed
                    if (isAnimationEnabled() &&
                            (profile != null) &&
                            !profile.isClipboard()) {
                        Logger.debug("ProfileListAdapter", "animated and open, do collapse anim");

                        if (shownHolder != null) {
                            // Skipped in pen mode, where a collapsed row still shows the switch,
                            // so fading it out would not match the collapsed result.
                            if (!isPenMode(prefs))
                                Animations.runAnimation(con, shownHolder.enabledSwitch, R.anim.fadeout);

                            // Only blocks that are currently visible animate: context blocks slide
                            // left and task slots slide right.
                            if (shownHolder.contextLayouts != null)
                                for (int i = 0; i < shownHolder.contextLayouts.length; ++i) {
                                    View contextView = shownHolder.contextLayouts[i];
                                    if ((contextView != null) && (contextView.getVisibility() == View.VISIBLE)) {
                                        Animations.runAnimation(con, contextView, R.anim.moveleft);
                                    }
                                }

                            if (shownHolder.taskLayouts != null)
                                for (int i = 0; i < shownHolder.taskLayouts.length; ++i) {
                                    View taskView = shownHolder.taskLayouts[i];
                                    if ((taskView != null) && (taskView.getVisibility() == View.VISIBLE)) {
                                        Animations.runAnimation(con, taskView, R.anim.moveright);
                                    }
                                }

                            // disappear logic icons
                            if (shownHolder.logicIcons != null)
                                for (int i = 0; i < shownHolder.logicIcons.length; ++i) {
                                    // Logic icons are hidden at once rather than animated.
                                    View logicIcon = shownHolder.logicIcons[i];
                                    if (logicIcon != null)
                                        logicIcon.setVisibility(View.GONE);
                                }
                        }
                        // deliver the click after the collapse animation
                        Runnable r = new Runnable() {
                            public void run() {
                                if (hasProfileListener())
                                    profileListener.onProfileClick((ListView) parent, 2, position);
                            }
                        };
                        // The runnable checks the listener again because release() may have
                        // cleared it during the 200 ms wait.
                        parent.postDelayed(r, 200);
                    } else {
                        if (hasProfileListener()) {
                            Logger.debug("ProfileListAdapter", "not animated, or collapsed, do delayed click");
                            // Under a dark theme the click is delivered at once. Under a light
                            // theme it is delivered after the same 200 ms delay used by the
                            // animation path.
                            if (ThemeUtils.isLightThemeNow()) {
                                // light theme: deliver the click with a delay
                                Runnable r = new Runnable() {
                                    public void run() {
                                        if (hasProfileListener())
                                            profileListener.onProfileClick((ListView) parent, 2, position);
                                    }
                                };
                                parent.postDelayed(r, 200);
                            } else
                                profileListener.onProfileClick((ListView) parent, 2, position);
                        }
                    }
                }
            }
        });

        // Returns true so the long click is consumed and no plain click follows it.
        holder.nameText.setOnLongClickListener(new View.OnLongClickListener() {

            public boolean onLongClick(View v) {
                if (hasProfileListener())
                    profileListener.onProfileClick((ListView) parent, 3, position);
                return true;
            }
        });

        holder.nameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);

        // switch touches are only routed when not in drag mode
        if (!ActionDragHelper.isScrollable(context))
            holder.enabledSwitch.setOnTouchListener(profileListTouchListener);

        LockHelper.showLockIcon(context, holder.lockIcon,
                profile.getLockState(),
                profile.getLockCode(),
                LockHelper.getUnlockCode(context),
                LockHelper.getUnlockState());

        AppUtil.setViewVisible(holder.enabledSwitch, isExpanded);

        // The state is compared first so an unchanged switch is left alone. The sync happens
        // before this row's change listener is attached below.
        if (holder.enabledSwitch.isChecked() != profile.isAvailable())
            holder.enabledSwitch.setCheckedNoSignal(profile.isAvailable(), false);

        // Attached on every bind, replacing the listener a recycled row had. A change on the
        // switch reports type 0 for this position.
        holder.enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (hasProfileListener())
                    profileListener.onProfileClick((ListView) parent, 0, position);
            }
        });

        // Each child type number is fetched and cast to the class it is treated as below. The
        // switch on a child's type then draws the object fetched here for that type, not the
        // loop's own child object.
        AppSelectState activeAppContext = (AppSelectState) profile.getChildOfType(0);
        TimeContext activeTimeContext = (TimeContext) profile.getChildOfType(1);
        LocationContext activeLocationContext = (LocationContext) profile.getChildOfType(3);
        EventContext activeEventContext = (EventContext) profile.getChildOfType(7);
        StateContext activeStateContexts[] = new StateContext[3];
        activeStateContexts[0] = (StateContext) profile.getChildOfType(4);
        activeStateContexts[1] = (StateContext) profile.getChildOfType(5);
        activeStateContexts[2] = (StateContext) profile.getChildOfType(6);
        DateNames activeDateNames = (DateNames) profile.getChildOfType(2);

        // Visibility of the row-level problem icon. It is raised by ready children on collapsed
        // rows and by task permissions, and reset when a full row shows a task slot.
        int dwLError = View.GONE;

        // Next free context slot. It advances once per child, and the full layout provides four
        // slots.
        int subs = 0;

        // Collapsed rows have no per-context icons, so any child whose isReady is true shows the
        // row problem icon instead.
        if (profile.isClipboard()) {
            for (int n = 0; n < profile.getChildCount(); ++n)
                if (profile.getChild(n).isReady())
                    dwLError = View.VISIBLE;
        } else {
            for (int n = 0; n < profile.getChildCount(); ++n) {
                ContextItem c = profile.getChild(n);
                int type = c.getType();

                holder.contextProblemIcons[subs].setVisibility(c.isReady() ? View.VISIBLE : View.GONE);                // show problem error if needed
                // Context text is highlighted only when the profile is available and the child
                // isMarked.
                holder.contextTexts[subs].setTextColor(profile.isAvailable() && c.isMarked() ? highlightColour : subTextColour);

                switch (type) {
                    case 1:
                        if (activeTimeContext != null) {
                            holder.contextIcons[subs].setImageDrawable(iconTime);
                            holder.contextTexts[subs].setText(activeTimeContext.hasName() ?
                                    activeTimeContext.getName() :
                                    activeTimeContext.getSummary(context));
                        }
                        break;
                    case 3:
                        if (activeLocationContext != null) {
                            holder.contextIcons[subs].setImageDrawable(iconLocation);
                            holder.contextTexts[subs].setText(activeLocationContext.hasName() ?
                                    activeLocationContext.getName() :
                                    activeLocationContext.getSummary(context));
                        }
                        break;
                    case 7:
                        if (activeEventContext != null) {
                            // Plugin events try the plugin's own icon. If none loads, the default
                            // event icon is used.
                            Drawable icon = EventSpecs.isPluginEvent(activeEventContext.getCode()) ?
                                    ActionLimits.getPluginIcon(ActionLimits.PluginType.Event, packageManager, activeEventContext.getCode()) :
                                    null;

                            if (icon == null)
                                icon = iconEvent;

                            holder.contextIcons[subs].setImageDrawable(icon);
                            String text;
                            if (activeEventContext.hasName())
                                text = activeEventContext.getName();
                            else {
                                // Unnamed events show the title and, when details exist, the
                                // details on a second line. For example, title A with details B
                                // becomes A, a newline, then B.
                                text = activeEventContext.getTitle(resources);
                                String extra = activeEventContext.getDetails(resources, false);
                                if (!TextUtils.isEmpty(extra))
                                    text += "\n" + extra;
                            }
                            holder.contextTexts[subs].setText(text);

                        }
                        break;
                    case 4:
                    case 5:
                    case 6:
                        // Types 4, 5 and 6 select state slots 0, 1 and 2, matching how
                        // activeStateContexts was filled.
                        StateContext stateContext = type == 4 ? activeStateContexts[0] : (type == 5 ? activeStateContexts[1] : activeStateContexts[2]);
                        if (stateContext != null) {
                            Drawable icon = StateNames.isPlugin(stateContext.getCode()) ?
                                    ActionLimits.getPluginIcon(ActionLimits.PluginType.Condition, packageManager, stateContext.getCode()) :
                                    null;
                            if (icon == null)
                                icon = iconState;
                            holder.contextIcons[subs].setImageDrawable(icon);

                            String text;
                            if (stateContext.hasName())
                                text = stateContext.getName();
                            else {
                                String pre = stateContext.getTitle(resources);
                                String post = stateContext.getDetails(resources, false);
                                text = pre;
                                if (!TextUtils.isEmpty(post))
                                    text += "\n" + post;
                            }
                            holder.contextTexts[subs].setText(text);
                        }
                        break;
                    case 0:
                        if (activeAppContext != null) {
                            // The icon is built from the context's packages and classes. When
                            // loadIcon returns null, the warning drawable is shown instead.
                            Drawable ic = new PackageIcon(
                                    activeAppContext.getPackages(),
                                    activeAppContext.getClasses(),
                                    null).loadIcon(packageManager);
                            if (ic == null)
                                holder.contextIcons[subs].setImageResource(R.drawable.cust_warning);
                            else
                                holder.contextIcons[subs].setImageDrawable(ic);

                            holder.contextTexts[subs].setText(
                                    activeAppContext.hasName() ?
                                            activeAppContext.getName() :
                                            activeAppContext.getSummary(context));
                        }
                        break;
                    case 2:
                        if (activeDateNames != null) {
                            holder.contextIcons[subs].setImageDrawable(iconDay);
                            holder.contextTexts[subs].setText(activeDateNames.hasName() ?
                                    activeDateNames.getName() :
                                    activeDateNames.getSummary(context));
                        }
                        break;
                    // Unknown types are only logged. The slot is still made visible below, and its
                    // icon and text are not set here.
                    default:
                        Logger.warn("ProfileListAdapter", "getView: bad subcontext type");
                        break;
                }

                holder.contextLayouts[subs].setVisibility(View.VISIBLE);

                // Captured for the listeners below. subc is the child's type, not the slot index
                // subs.
                final int pos = position;
                final int subc = type;

                View.OnClickListener contextOCL = new View.OnClickListener() {
                    public void onClick(View v) {
                        if (contextListener != null)
                            contextListener.onContextClick(v, pos, subc, false);
                    }
                };

                View.OnLongClickListener contextOLCL = new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        if (contextListener != null)
                            contextListener.onContextClick(v, pos, subc, true);
                        return true;
                    }
                };

                // In scrollable mode, raw touches on context blocks and icons reach the touch
                // listener in screen coordinates. Task slots get the same touch listener only when
                // not scrollable.
                if (ActionDragHelper.isScrollable(context))
                    holder.contextLayouts[subs].setOnTouchListener(profileListRawTouchListener);

                if (ActionDragHelper.isScrollable(context))
                    holder.contextIcons[subs].setOnTouchListener(profileListRawTouchListener);

                holder.contextLayouts[subs].setOnClickListener(contextOCL);
                holder.contextLayouts[subs].setOnLongClickListener(contextOLCL);
                holder.contextIcons[subs].setOnClickListener(contextOCL);
                holder.contextIcons[subs].setOnLongClickListener(contextOLCL);

                subs++;
            }
        }
        // Hides slots that a recycled row may have left visible. For example, with two children,
        // slots 2 and 3 are set to GONE.
        if (!profile.isClipboard()) {
            for (; subs < 4; ++subs)
                holder.contextLayouts[subs].setVisibility(View.GONE);

            // With n children, the first n - 1 logic icons show. For example, three children show
            // icons 0 and 1, and one child shows none.
            for (int i = 0; i < holder.logicIcons.length; ++i)
                holder.logicIcons[i].setVisibility(
                        (!profile.isClipboard() && (i < profile.getChildCount() - 1)) ?
                                View.VISIBLE : View.GONE);
        }

        // A slot with no task is hidden on full rows. A task ID the store cannot resolve is
        // logged, and the loop continues without touching that slot's views.
        for (int task = 0; task < 2; task++) {
            int taskLayoutVis = View.GONE;

            if (profile.hasTaskSlot(task)) {
                int taskId = profile.getTaskSlot(task);
                Task t = profileManager.getTask(taskId);
                if (t == null) {
                    Logger.warn("ProfileListAdapter", "getView: profile " + profile.getName() + ": task type " + task + ": ref to unknown task with ID " + taskId);
                    continue;
                } else {
                    if (!profile.isClipboard()) {
                        LockHelper.showLockIcon(context, holder.taskLockIcons[task],
                                t.getLockState(),
                                t.getLockCode(),
                                LockHelper.getUnlockCode(context),
                                LockHelper.getUnlockState());
                    }

                    // A task that reports usesPermission shows its slot's problem icon on full
                    // rows and raises the row-level icon.
                    boolean needsPermission = t.usesPermission(context);

                    if (needsPermission) {
                        if (!profile.isClipboard())
                            holder.taskProblemIcons[task].setVisibility(View.VISIBLE);
                        dwLError = View.VISIBLE;
                    } else {
                        if (!profile.isClipboard())
                            holder.taskProblemIcons[task].setVisibility(View.GONE);
                    }

                    if (!profile.isClipboard()) {
                        final int pos = position;
                        final int taskSlot = task;

                        View.OnClickListener taskOCL = new View.OnClickListener() {
                            public void onClick(View v) {
                                if (taskListener != null)
                                    try {
                                        taskListener.onTaskClick(v, pos, taskSlot, false);
                                    } catch (Exception ee) {
                                        Logger.error("ProfileListAdapter", "onTaskClick", ee);
                                    }
                            }
                        };
                        View.OnLongClickListener taskOLCL = new View.OnLongClickListener() {
                            public boolean onLongClick(View v) {
                                if (taskListener != null)
                                    try {
                                        taskListener.onTaskClick(v, pos, taskSlot, true);
                                    } catch (Exception ee) {
                                        Logger.error("ProfileListAdapter", "onTaskClick, long", ee);
                                    }
                                return true;
                            }
                        };

                        if (!ActionDragHelper.isScrollable(context)) {
                            holder.taskLayouts[task].setOnTouchListener(profileListRawTouchListener);
                            holder.taskIcons[task].setOnTouchListener(profileListRawTouchListener);
                        }

                        holder.taskLayouts[task].setOnClickListener(taskOCL);
                        holder.taskLayouts[task].setOnLongClickListener(taskOLCL);

                        holder.taskEnterExitIcons[task].setOnClickListener(taskOCL);
                        holder.taskEnterExitIcons[task].setOnLongClickListener(taskOLCL);

                        // Only slot 1 changes its enter/exit icon, picking the enter or exit icon
                        // by isAnyChildReady.
                        if (task == 1)
                            holder.taskEnterExitIcons[task].setImageResource(ThemeUtils.getThemedIconId(context,
                                    profile.isAnyChildReady(context) ? R.attr.iconProfileEnter : R.attr.iconProfileExit));

                        ActionIcon icon = t.getIcon();

                        // Stays 1.0 unless a theme-substituted icon is drawn, which then uses 0.4.
                        float iconAlpha = 1.0f;
                        // if custom icons, grab them
                        Drawable d = null;
                        if (!icon.isUnset()) {
                            try {
                                // substitute the current theme's version of a themed icon
                                if (icon.hasName() && ThemeUtils.isThemedName(icon.getName())) {
                                    String targetName = ThemeUtils.toCurrentThemeName(context, icon.getName());
                                    d = new ActionIcon(targetName).getDrawable(context);
                                    if ((d != null) && !targetName.equals(icon.getName())) {
                                        iconAlpha = 0.4f;
                                    }
                                }

                                // Falls back to the stored icon when no substitute loaded. The
                                // result is then tinted with the primary text colour.
                                if (d == null)
                                    d = icon.getDrawable(context);
                                ThemeColours.tintForTask(context, icon, d, ThemeUtils.getPrimaryTextColour(context));
                            } catch (Exception e) {
                                // keep whatever icon was loaded
                            }
                        }

                        // With no icon yet, a task whose first action has code 20 uses the icon of
                        // that action's first app argument.
                        if ((d == null) && (t.actionCount() > 0)) {
                            Action action = t.getAction(0);
                            if (action.getCode() == 20) {
                                d = action.getAppArg(0).loadIcon(packageManager);
                            }
                        }

                        // With no drawable at all, the task icon view is hidden rather than left
                        // showing a recycled image.
                        if (d == null)
                            holder.taskIcons[task].setVisibility(View.GONE);
                        else {
                            holder.taskIcons[task].setImageDrawable(d);
                            holder.taskIcons[task].setAlpha(iconAlpha);
                            holder.taskIcons[task].setVisibility(View.VISIBLE);
                        }

                        // Three lines per task slot, as allocated at inflation.
                        int tasksShownAsLines = holder.taskTexts[task].length;

                        // A labelled task shows only its label, on the first line, and hides the
                        // other two lines.
                        boolean onScene = t.hasLabel();

                        if (onScene) {
                            holder.taskTexts[task][0].setText(t.getLabel());
                            holder.taskTexts[task][0].setVisibility(View.VISIBLE);
                            for (int n = 1; n < tasksShownAsLines; ++n)
                                holder.taskTexts[task][n].setVisibility(View.GONE);
                        } else {

                            int actionsAvailable = t.actionCount();

                            for (int n = 0; n < holder.taskTexts[task].length; ++n) {
                                int vis = View.GONE;
                                String str = null;

                                // Lines follow action order. When there are more actions than
                                // lines, the last line shows "..." instead. For example, 5 actions
                                // show actions 0 and 1 then "...", while exactly 3 actions show
                                // all three.
                                if (actionsAvailable > n) {
                                    if (n == tasksShownAsLines - 1 && actionsAvailable > tasksShownAsLines)
                                        str = "...";
                                    else {
                                        Action action = t.getAction(n);
                                        // Code 664 shows its blurb and code 30 its describe text.
                                        // Every other action goes through describeSubContext.
                                        if (action.getCode() == 664)
                                            str = action.getBlurb();
                                        else if (action.getCode() == 30)
                                            str = action.describe(resources);
                                        else {
                                            str = describeSubContext(resources, action, showTaskerNames);
                                        }
                                    }
                                    holder.taskTexts[task][n].setText(str);
                                    vis = View.VISIBLE;
                                }

                                holder.taskTexts[task][n].setVisibility(vis);
                            }
                        }

                        taskLayoutVis = View.VISIBLE;
                        // problems are shown per task when expanded
                        dwLError = View.GONE;
                    } else
                        taskLayoutVis = View.GONE;
                }
            }

            // Collapsed rows have no task layouts, so only full rows apply the visibility chosen
            // for this slot.
            if (!profile.isClipboard())
                holder.taskLayouts[task].setVisibility(taskLayoutVis);
        }

        // Set once after all contexts and task slots have been checked, so it reflects the last
        // value written above.
        holder.problemIcon.setVisibility(dwLError);

        return convertView;
    }

    @Override
    public int getCount() {
        return profiles.size();
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end returns null with a warning. A negative position reaches
        // get, throws there, is caught and logged, and also returns null.
        if (position < getCount())
            try {
                return profiles.get(position);
            } catch (Exception e) {
                Logger.error("ProfileListAdapter", "requesting item " + position + " error. There are " + profiles.size() + " profiles", e);
                return null;
            }
        else {
            Logger.warn("ProfileListAdapter", "requesting item " + position + ", there are only " + profiles.size() + " profiles");
            return null;
        }
    }

    /**
     * Builds one task line from an action: its label if set, otherwise its name plus extra text.
     * For codes 37 and 43 the setting's text is appended when present. With showNames, every set
     * argument is appended, the first after a space and later ones after ", ". For example, with
     * arguments 0 and 2 set you get the name, a space, argument 0, a comma and argument 2. Without
     * showNames, only argument 0 is appended, plus " ..." when argument 1 exists.
     */
    private String describeSubContext(Resources resources, Action action, boolean showNames) {
        String str;

        if (action.hasLabel())
            str = action.getLabel();
        else {
            str = action.getName();

            int acid = action.getCode();

            if (acid == 37 || acid == 43) {
                if (action.hasSetting())
                    str += " " + action.getSetting().getText(resources);
            } else {
                if (showNames) {
                    for (int i = 0; i < action.getArgCount(); i++) {
                        if (action.isArgSet(i)) {
                            // The separator depends on the index, not on whether an earlier
                            // argument was written. If only argument 1 is set, it is appended
                            // after ", ".
                            str += (i == 0 ? " " : ", ") + action.getArgText(resources, i);
                        }
                    }
                } else {
                    if (action.getArgCount() > 0) {
                        str += " " + action.getArgText(resources, 0);
                        if (action.hasArg(1)) str += " ...";
                    }
                }
            }
        }
        return str;
    }

    /**
     * Linear scan of the current order that returns the first index with a matching profile ID, or
     * -1. Results are valid only until the next reload replaces the list.
     */
    public int findPosition(int pId) {
        int position = 0;
        for (TaskerProfile profile : profiles) {
            if (profile.getProfileId() == pId) {
                return position;
            }

            ++position;
        }
        return -1;
    }

    /**
     * Ids are positions, so the same profile can get a different id after a reload or a sort
     * change.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Cached views of one row, kept as the row's tag. On collapsed rows only the shared views are
     * filled, and the context, logic and task arrays stay null.
     */
    class ViewHolder {
        LinearLayout indicatorLayout;

        LinearLayout listItem;
        LinearLayout[] contextLayouts;
        TextView[] logicIcons;
        ImageView[] contextIcons, contextProblemIcons, taskProblemIcons, taskLockIcons;
        LinearLayout[] taskLayouts;
        TextView[][] taskTexts;
        ImageView[] taskIcons, taskEnterExitIcons;

        TextView nameText, contextTexts[];
        MySwitch enabledSwitch;
        View dragMargin;

        ImageView lockIcon;
        ImageView problemIcon;

        /**
         * Records which layout this holder was built from. getView compares it with isClipboard to
         * decide whether a recycled row can be reused.
         */
        boolean collapsed;
    }

}
