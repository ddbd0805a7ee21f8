/*
 * Supplies list rows for a Task's actions, one per visible action, hiding any action whose
 * enclosing actions include a folded one. rebuildItemIds builds the position-to-action-index
 * mapping that getCount, getItemId and getItem all read. Each notifyDataSetChanged or
 * notifyDataSetInvalidated rebuilds that mapping and re-evaluates every action's conditions before
 * the base class is told, and a registered variable receiver triggers the same refresh. getView
 * fills a recycled row with the action's name, up to four arguments, condition, label, annotation,
 * fold or type icon, nested-block colour markers and last-run result. release unregisters the
 * receiver and drops the adapter's references once it is no longer needed.
 */
package net.ixletro.android.taskerm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ActionListAdapter extends BaseListAdapter implements CallbackSource {

    /**
     * Selects a marker colour in colourForKind: loop markers, matched conditions and unmatched
     * conditions.
     */
    private enum ConditionKind {
        For,
        IfMatches,
        IfNotMatches
    }

    /**
     * Static, so every adapter instance shares these, and each constructor call rebuilds and
     * overwrites them.
     */
    static private Drawable playIcon;
    static private Bitmap okBitmap;
    static private Bitmap errorBitmap;

    /**
     * Fold icons: expandedIcon is shown while an action's fold state is 0, collapsedIcon while it
     * is nonzero.
     */
    Drawable expandedIcon;
    Drawable collapsedIcon;

    private Task program;

    /**
     * Set by registerDataReceiver and cleared in release, which checks for null so a second
     * release does nothing here.
     */
    BroadcastReceiver dataReceiver = null;

    private ActionDragHelper dragHelper;

    private Resources resources;
    private SharedPreferences prefs;
    private LayoutInflater inflater;

    // listener for drag update
    private IntPairCallback listener = null;

    // item ids not necessarily consecutive because rows can be hidden (folded)
    private List<Integer> itemIds = new ArrayList<>();

    private int ifNotMatchesColour;
    private int ifMatchesColour;
    private int actionNumberColour;

    private int textColour;
    private int argLabelColour;
    private int loopMarkerColour;

    private View.OnTouchListener noopTouchListener = null;

    /**
     * Caches a row's child views so a recycled row, found again through getTag, skips the
     * findViewById lookups.
     */
    class ActionViewHolder {
        LinearLayout rootLayout;
        TextView nameText;
        TextView numberText;
        TextView[] argTexts;
        TextView[] argLabels;
        ImageView typeIcon;
        LinearLayout markerLayout;
        View conditionMarker;
        ViewGroup conditionLayout;
        TextView conditionText;
        LinearLayout annotationLayout;
        TextView annotationText;
        ImageButton annotationCopyButton;
        TextView labelText;
        TextView conditionIfText;
        LinearLayout argsLayout;
        ImageView problemIcon;
        ImageView stepIcon;
        View dragMargin;
    }

    /**
     * One cached separator layout per screen-size bucket, indexed by getSeparatorIndex: 0 for
     * normal screens, 1 for large and up.
     */
    private LinearLayout.LayoutParams[] separatorParams = new LinearLayout.LayoutParams[2];
    private LinearLayout.LayoutParams iconLayoutParams;
    private LinearLayout.LayoutParams typeIconLayoutParams;

    /**
     * Both hold action indexes, not list positions, and -1 means none; getView compares them with
     * getItemId of the row's position.
     */
    private int selectedItemId = -1;
    private int highlightedItemId = -1;

    /**
     * Read from preferences by loadPreferences; getView consults them for every row.
     */
    private boolean showLoopMarkers, showArgLabels, showActionNumbers;
    private boolean showActionLabels, showTypeIcons;

    /**
     * Order matters: preferences load before anything reads the show flags, fold states reset to 0
     * before rebuildItemIds so every action starts visible, and conditions are evaluated last for
     * the first getView calls.
     */
    public ActionListAdapter(Context ctx, ActionDragHelper dragHelper, Task task) {
        super(ctx, "ALA");

        this.dragHelper = dragHelper;
        this.program = task;

        inflater = LayoutInflater.from(ctx);

        resources = ctx.getResources();
        prefs = AppUtil.getPrefs(ctx);
        loadPreferences();

        playIcon = ThemeUtils.getThemedDrawable(ctx, R.attr.iconMediaPlay);
        ThemeColours.tintDrawable(ctx, playIcon);

        // Shared height and width for both result bitmaps.
        int okBmpHeightDp = ThemeUtils.getThemeAccentValue(10);

        ifNotMatchesColour = ThemeUtils.getThemedColourNamed(ctx, R.attr.colourRed, "ALA/ALA");
        ifMatchesColour = ThemeUtils.getThemedColourNamed(ctx, R.attr.colourGreen, "ALA/ALA2");
        actionNumberColour = ThemeColours.getAccentColour(context);

        textColour = ThemeUtils.getPrimaryTextColour(context);
        argLabelColour = ThemeUtils.getSecondaryTextColour(context);

        loopMarkerColour = Mirror.ResourcesApi.getColorCompat(ctx.getResources(), R.color.colour_loop_marker, null);

        {
            // One builder makes both result bitmaps; only the fill changes for errorBitmap, so the
            // outline colour and width set here carry over to it.
            MarkerBitmapBuilder bob = new MarkerBitmapBuilder(HexColorUtils.colorToHex(ifMatchesColour));
            bob.setOutlineColour(HexColorUtils.colorToHex(textColour));
            bob.setOutlineWidth(ThemeUtils.getThemeAccentValue(1));
            okBitmap = bob.build(ctx, okBmpHeightDp, okBmpHeightDp, null, "ALA");

            bob.setFillColour(HexColorUtils.colorToHex(ifNotMatchesColour));
            errorBitmap = bob.build(ctx, okBmpHeightDp, okBmpHeightDp, null, "ALA");
        }

        expandedIcon = ThemeUtils.getThemedDrawable(ctx, R.attr.iconExpanded);
        collapsedIcon = ThemeUtils.getThemedDrawable(ctx, R.attr.iconCollapsed);

        // Returns false so touches are not consumed; getView installs it on non-fold type icons,
        // replacing any drag touch agent left on a recycled fold-icon row.
        noopTouchListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        };

        registerDataReceiver();

        initLayoutParams();

        resetItemFlags();

        rebuildItemIds();

        precalculateConditions();
    }

    /**
     * Defaults: labels, type icons, argument labels and numbers are shown, loop markers hidden.
     * Changes affect rows drawn after the next getView.
     */
    public void loadPreferences() {

        showActionLabels = prefs.getBoolean("taskEditActionLabels", true);

        showTypeIcons = prefs.getBoolean("taskEditTypeIcon", true);

        showArgLabels = prefs.getBoolean("taskEditArgLabels", true);

        showActionNumbers = prefs.getBoolean("taskEditActionNumbers", true);

        showLoopMarkers = prefs.getBoolean("taskEditLoopMarkers", false);
    }

    private void registerDataReceiver() {
        dataReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Goes through the overridden notifyDataSetChanged, so the row mapping and
                // condition results are recomputed before the list redraws.
                notifyDataSetChanged();
            }
        };

        TaskerVariables.registerVarReceiver(context, dataReceiver);

    }

    @Override
    public void release() {
        // Unregisters before base-class release and before the fields are nulled, so a broadcast
        // arriving afterwards cannot reach this adapter.
        if (dataReceiver != null) {
            AppUtil.unregisterReceiverSafe(context, dataReceiver);
            dataReceiver = null;
        }

        super.release();

        if (dragHelper != null) {
            dragHelper.reset();
            dragHelper = null;
        }

        expandedIcon = null;
        collapsedIcon = null;

        program = null;
        inflater = null;
        resources = null;
        prefs = null;
        itemIds = null;
        listener = null;
        noopTouchListener = null;
        separatorParams = null;
        iconLayoutParams = null;
        typeIconLayoutParams = null;

    }

    @Override
    public void addCallback(IntPairCallback callback) {
        listener = callback;
    }

    /**
     * Position is the list position; the action index is itemId_final from getItemId, which
     * differs once rows are folded away. Every visible part is set or reset on each call because
     * rows are recycled and may still show another action's values.
     */
    @Override
    public View getView(int position, View row, final ViewGroup list) {
        final int itemId = position;

        final ActionViewHolder viewHolder;

        // A new row is inflated and its views are cached in the holder; colours and bold typefaces
        // that never change per action are set only here.
        if (row == null)
        {
            row = inflater.inflate(R.layout.action_list_item, null);
            viewHolder = new ActionViewHolder();
            viewHolder.nameText = (TextView) row.findViewById(R.id.actionname_text);
            viewHolder.numberText = row.findViewById(R.id.actionnum_text);

            viewHolder.numberText.setTextColor(actionNumberColour);

                viewHolder.markerLayout = (LinearLayout) row.findViewById(R.id.marker_layout);
                viewHolder.conditionMarker = row.findViewById(R.id.action_condition_marker);

                viewHolder.argTexts = new TextView[4];

                viewHolder.argTexts[0] = (TextView) row.findViewById(R.id.arg1_text);
                viewHolder.argTexts[1] = (TextView) row.findViewById(R.id.arg2_text);
                viewHolder.argTexts[2] = (TextView) row.findViewById(R.id.arg3_text);
                viewHolder.argTexts[3] = (TextView) row.findViewById(R.id.arg4_text);

                for (int a = 0; a < viewHolder.argTexts.length; a++) {
                    viewHolder.argTexts[a].setTextColor(textColour);
                    viewHolder.argTexts[a].setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }

                viewHolder.conditionText = (TextView) row.findViewById(R.id.condition_text);
                viewHolder.conditionText.setTextColor(textColour);
                viewHolder.conditionText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                viewHolder.conditionLayout = (ViewGroup) row.findViewById(R.id.condition_layout);

                viewHolder.conditionIfText = (TextView) row.findViewById(R.id.condition_text_if);

                viewHolder.annotationLayout = (LinearLayout) row.findViewById(R.id.annotation_layout);
                viewHolder.annotationText = (TextView) row.findViewById(R.id.annotation_text);
                viewHolder.annotationCopyButton = (ImageButton) row.findViewById(R.id.annotation_copy_button);

                viewHolder.argsLayout = (LinearLayout) row.findViewById(R.id.args_layout);

                viewHolder.labelText = (TextView) row.findViewById(R.id.action_label);

                viewHolder.labelText.setTextColor(ThemeUtils.getThemedColourNamed(context, R.attr.colourImageButtonIcons, "ALA"));

                viewHolder.argLabels = new TextView[4];
                viewHolder.argLabels[0] = (TextView) row.findViewById(R.id.arg1_label);
                viewHolder.argLabels[1] = (TextView) row.findViewById(R.id.arg2_label);
                viewHolder.argLabels[2] = (TextView) row.findViewById(R.id.arg3_label);
                viewHolder.argLabels[3] = (TextView) row.findViewById(R.id.arg4_label);

                viewHolder.stepIcon = (ImageView) row.findViewById(R.id.step_icon);

                for (int a = 0; a < viewHolder.argLabels.length; a++)
                    viewHolder.argLabels[a].setTextColor(argLabelColour);

                viewHolder.typeIcon = (ImageView) row.findViewById(R.id.action_type_icon);

                viewHolder.rootLayout = (LinearLayout) row.findViewById(R.id.root_layout);

                viewHolder.problemIcon = (ImageView) row.findViewById(R.id.problem_icon);

                viewHolder.dragMargin = row.findViewById(R.id.drag_margin);
                setSelectableBackground(row);

                row.setTag(viewHolder);
        } else {
            viewHolder = (ActionViewHolder) row.getTag();
        }

        // Background depends on the list position, through the base class's item state.
        this.updateItemBackground(itemId, viewHolder.rootLayout);

        ActionDragHelper.showMarker(context, viewHolder.dragMargin, true, list.getWidth(), 52, ThemeUtils.getDragMarginColour(context));

        Action action = (Action) getItem(itemId);

        int code = action.getCode();

        // name text
        {
            String nameText;
            // Code 300 gets no name, code 35 a fixed string, and code 43 with a condition gets its
            // base name followed by the word for "if".
            if (code == 300)
              nameText = "";
            else {
                if (code == 35)
                    nameText = ResourceStrings.lookupString(resources, R.string.an_wait);
                else if (code == 43 && action.hasCondition()) {
                    nameText = action.getBaseName() + " " + ResourceStrings.lookupString(resources, R.string.an_if);
                } else
                    nameText = action.getDisplayName();
            }

            viewHolder.nameText.setText(nameText);
            viewHolder.nameText.setTextColor(textColour);
        }

        // number text
        final TextView numberText = viewHolder.numberText;
        final long itemId_final = getItemId(itemId);

        {
            // Numbers are the action index plus one, so with folded rows the numbering skips.
            // Example: if positions map to indexes 0, 1, 4, the third row shows "5.".
            if (showActionNumbers) {
                numberText.setVisibility(View.VISIBLE);

                numberText.setText(Long.toString(1 + itemId_final) + ".");
                // Action indexes are never below positions, so from position 99 the shown number
                // is at least "100."; the text is squeezed horizontally to 0.7 to fit.
                if (itemId >= 99)
                    numberText.setTextScaleX((float) 0.7);
                else
                    numberText.setTextScaleX((float) 1.0);
            } else
                numberText.setVisibility(View.GONE);
        }

        // Code 43 hides its arguments but keeps their space with INVISIBLE; codes 37 and 300 drop
        // the space with GONE.
        if (code == 43)
            viewHolder.argsLayout.setVisibility(View.INVISIBLE);
        else
            viewHolder.argsLayout.setVisibility((code == 37 || code == 300) ? View.GONE : View.VISIBLE);

        // Set when a special case below has filled the argument slots itself, so the general loop
        // is skipped.
        boolean analysed = false;

        int lastArgIndex = 0;

        { // special cases

            // Codes 664 and 30 show one unlabelled text in the first slot; lastArgIndex becomes 1
            // so the clearing loop blanks slots 1 to 3.
            if (code == 664) {
                int besti = lastArgIndex++;

                String processedString = action.getFirstArgText();
                viewHolder.argTexts[besti].setText(processedString);
                viewHolder.argLabels[besti].setText("");
                analysed = true;
            } else if (code == 30) {
                int besti = lastArgIndex++;
                viewHolder.argTexts[besti].setText(action.getSummaryText(resources));
                viewHolder.argLabels[besti].setText("");
                analysed = true;
            }
        }

        if (!analysed) {
            int argIndex;

            // At most four slots exist in the holder, so arguments beyond the fourth are never
            // shown.
            for (argIndex = 0;
                 argIndex < action.getArgCount() && argIndex < 4;
                 argIndex++) {

                if (code == 643 && argIndex > 0) {
                    // remaining args are only shown while the first arg is not positive
                    if (action.getIntArg(0).getIntValue() > 0)
                        break;
                }

                // For code 135, ActionInfoUtil.argApplies decides from the first argument's value
                // whether this slot applies; slots that do not apply are blanked.
                if (code == 135) {
                    if (!ActionInfoUtil.argApplies(action.getIntArg(0).getIntValue(), argIndex)) {
                        viewHolder.argTexts[argIndex].setText("");
                        viewHolder.argLabels[argIndex].setText("");
                        continue;
                    }
                }

                String processedString = action.getArgText(resources, argIndex);

                String labelText = "";
                // Labels appear only next to non-empty text. With labels on, a later argument
                // labelled "Name" gets " Name " with a leading space separating it from the
                // previous value; with labels off, later arguments get ", " instead.
                if (!TextUtils.isEmpty(processedString)) {
                    if (showArgLabels) {
                        labelText = ActionInfoUtil.getArgLabel(resources, code, argIndex);
                        labelText += " ";
                        if (argIndex > 0)
                            labelText = " " + labelText;
                    } else {
                        if (argIndex > 0) {
                            labelText = ", ";
                        }
                    }
                }

                viewHolder.argTexts[argIndex].setText(processedString);
                viewHolder.argLabels[argIndex].setText(labelText);
            }

            lastArgIndex = argIndex;
        }

                       // Blanks every slot from lastArgIndex to 3, covering slots skipped by a
                       // special case, an early break or an action with fewer arguments, so a
                       // recycled row keeps no stale text.
                       for(int i = lastArgIndex; i < 4; i++) {
                               viewHolder.argTexts[i].setText("");
                               viewHolder.argLabels[i].setText("");
                       }

        // icon images
        {
            // Plugin icons keep their own colours, so they clear this flag and are not tinted on
            // light themes.
            boolean makeTintable = true;
            int visibility;

            // Foldable actions get a clickable fold icon instead of a type icon; it shows
            // expandedIcon at fold state 0 and collapsedIcon otherwise.
            if (ActionInfoUtil.isFoldable(code)) {
                viewHolder.typeIcon.setImageDrawable(isItemOff(action) ? expandedIcon : collapsedIcon);

                final ImageView typeIcon = viewHolder.typeIcon;

                // When ActionDragHelper reports a scrollable list, the fold icon also acts as the
                // drag handle for this position, reporting through the listener set by
                // addCallback.
                if (ActionDragHelper.isScrollable(context)) {
                    dragHelper.setTouchAgent(viewHolder.typeIcon, itemId, listener);
                }
                viewHolder.typeIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Clicks are ignored while selection mode is on, so selecting rows cannot
                        // fold or unfold them.
                        if (isSelectionEnabled()) return;

                        toggleItem(action);

                        // With the "anm" preference set, the icon animates for 200 ms before the
                        // refresh; otherwise it refreshes at once. Either way notifyDataSetChanged
                        // rebuilds itemIds, which hides or shows the enclosed rows.
                        if (prefs.getBoolean("anm", false)) {
                            boolean off = isItemOff(action);
                            int animId;

                            // The state is read after toggling and inverted unless the layout is
                            // right-to-left, so the chosen animation mirrors for right-to-left
                            // layouts.
                            if (context.getResources().getConfiguration().getLayoutDirection() != View.LAYOUT_DIRECTION_RTL)
                            	off = !off;

                            if (off)
                                animId = R.anim.rright;
                            else
                                animId = R.anim.rleft;

                            Animations.loadAndAnimate(context, typeIcon,
                                    animId,
                                    0, 200, new Animations() {
                                        @Override
                                        public void onFinished() {
                                            notifyDataSetChanged();
                                        }
                                    });
                        } else
                            notifyDataSetChanged();
                    }
                });

                // Fold icons use the larger centred 42-unit layout and no padding; type icons
                // below use the 26-unit top-aligned layout. Both are set on every call because a
                // recycled icon view may have held either.
                viewHolder.typeIcon.setLayoutParams(iconLayoutParams);
                viewHolder.typeIcon.setPadding(0,0,0,0);
                visibility = View.VISIBLE;
            } else {
                // Code 300 never gets a type icon, and none is shown while the type-icon
                // preference is off; the slot becomes INVISIBLE so the row layout keeps its space.
                if (code != 300 && showTypeIcons) {
                    Drawable d = null;

                    // A plugin's own icon is tried first; a setting code falls back to the setting
                    // icon. Any other code leaves d null and the view shows no image while still
                    // VISIBLE.
                    if (ActionInfoUtil.isPlugin(code)) {
                        d = ActionLimits.getIconByCode(ActionLimits.PluginType.Action,
                                context.getPackageManager(), code);

                        makeTintable = false;
                    }

                    if (d == null) {
                        if (ActionInfoUtil.isSettingCode(code)) {
                            d = Mirror.ResourcesApi.getDrawable(resources, ThemeUtils.getThemedIconId(context, R.attr.iconSetting), null);
                        }
                    }

                    viewHolder.typeIcon.setImageDrawable(d);
                    viewHolder.typeIcon.setLayoutParams(typeIconLayoutParams);
                    viewHolder.typeIcon.setPadding(0, AppUtil.scaleToDensity(4), 0,0);

                    // Undoes the click handling and drag touch agent a recycled fold-icon row may
                    // have left on this view.
                    viewHolder.typeIcon.setClickable(false);
                    viewHolder.typeIcon.setOnTouchListener(noopTouchListener);
                    visibility = View.VISIBLE;
                } else
                    visibility = View.INVISIBLE;
            }

            // Tinting is applied only on a light theme; on other themes the icon keeps whatever
            // colour filter it already had.
            if (ThemeUtils.isLightThemeNow()) {
                if (makeTintable)
                    ThemeColours.tintImageView(context, viewHolder.typeIcon, ThemeColours.getBackgroundIconColour(context));
                else
                    viewHolder.typeIcon.clearColorFilter();
            }
            viewHolder.typeIcon.setVisibility(visibility);
        }

        int condVisibility = View.GONE;
        int condTextVisibility = View.GONE;

        // condition
        {
            // The prefix word depends on the code: "until" for 35, none for 37 and 43, "if" for
            // everything else.
            if (action.hasCondition()) {
                ActionCondition condition = action.getCondition();
                String ifText;
                if (code == 35)
                    ifText = ResourceStrings.lookupString(resources, R.string.word_until) + " ";
                else if (code == 37 || code == 43)
                    ifText = "";
                else
                    ifText =  ResourceStrings.lookupString(resources, R.string.word_if) + " ";

                viewHolder.conditionIfText.setText(ifText);
                viewHolder.conditionText.setText(condition.getDescription(resources));
                viewHolder.conditionLayout.setVisibility(View.VISIBLE);

                // The condition marker is coloured from the result stored by
                // precalculateConditions, and only for enabled actions.
                if (action.isEnabled()) {
                    int kind;
                    int colour;

                    if (action.conditionsMatch())
                        kind = colourForKind(ConditionKind.IfMatches);
                    else
                        kind = colourForKind(ConditionKind.IfNotMatches);
                    colour = kind;

                    viewHolder.conditionMarker.setBackgroundColor(colour);
                }
                condVisibility = View.VISIBLE;
                condTextVisibility = View.VISIBLE;
            }

        }

        // label text
        int labelVis = View.GONE;

        {
            // A label containing an HTML tag is parsed as HTML; either way a trailing space is
            // appended.
            if (action.hasLabel() && showActionLabels) {
                String actionLabelText = action.getLabel();
                if (AppUtil.containsHtmlTag(actionLabelText))
                    viewHolder.labelText.setText(Html.fromHtml(actionLabelText + " "));
                else
                    viewHolder.labelText.setText(actionLabelText + " ");
                labelVis = View.VISIBLE;

                // On a light theme one border is used; otherwise the light or dark border is
                // chosen by ThemeUtils.isLightTheme.
                viewHolder.labelText.setBackgroundResource(
                        ThemeUtils.isLightThemeNow() ?
                            R.drawable.xml_label_border :
                                (ThemeUtils.isLightTheme(context) ?
                                    R.drawable.xml_label_border_light :
                                    R.drawable.xml_label_border_dark));
            }
        }

        // Applied after both blocks so rows without a condition or label, including recycled ones,
        // collapse those views.
        viewHolder.conditionLayout.setVisibility(condVisibility);
        viewHolder.labelText.setVisibility(labelVis);

        if (condVisibility == View.VISIBLE) {
            viewHolder.conditionIfText.setVisibility(condTextVisibility);
            viewHolder.conditionText.setVisibility(condTextVisibility);
            viewHolder.conditionMarker.setVisibility(condTextVisibility);
        }

        // annotation

        int annotationVis = View.GONE;
        // The copy button takes the annotation's plain text, dropping any spans.
        if (action.hasAnnotation()) {
            final SpannableStringBuilder builder = action.getAnnotation();
            viewHolder.annotationText.setText(builder);
            viewHolder.annotationCopyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    com.fenvolia.taskerm.util.ContextUtils.copyToClipboard(context, builder.toString());
                }
            });
            annotationVis = View.VISIBLE;
        }

        viewHolder.annotationLayout.setVisibility(annotationVis);

        {
            // markerLayout is emptied and rebuilt on each call, so every marker view belongs to
            // this row only.
            final List<Action> enclosingActions =
                    this.program.getEnclosingActions((int) itemId_final, true, true, true);

            viewHolder.markerLayout.removeAllViews();

            // disabled marker
            if (!action.isEnabled()) {
                // Disabled actions get a coloured bar inserted at index 0; markers added later are
                // also inserted at 0, so this bar ends up after all of them.
                View disView;
                LinearLayout.LayoutParams lps;
                int pad;

                disView = new View(context);
                lps = new LinearLayout.LayoutParams(ThemeUtils.getThemeAccentValue(5), LinearLayout.LayoutParams.MATCH_PARENT);
                pad = AppUtil.scaleToDensity(1);
                lps.setMargins(pad, pad, pad, pad);
                disView.setLayoutParams(lps);
                disView.setBackgroundColor(ThemeUtils.getThemedColourNamed(context, R.attr.colourActionDisabled, "ALA/gv"));
                viewHolder.markerLayout.addView(disView, 0);
            }

            // forIndex counts a code 37 entry skipped for a code 43 row; only the first is
            // skipped. lastPos is the position of the last entry not skipped by code 43.
            int forIndex = 0;
            int lastPos = -1;

            for (int enclosingPosition = 0;
                 enclosingPosition < enclosingActions.size(); enclosingPosition++) {
                Action eaction = enclosingActions.get(enclosingPosition);
                int ecode = eaction.getCode();

                // Code 43 entries draw no marker and do not update lastPos, so they widen the
                // backwards scan for the next code 37 entry.
                if (ecode == 43)
                    continue;

                // A code 43 row draws nothing for its first enclosing code 37 entry.
                if (code == 43 && ecode == 37 && forIndex == 0) {
                    forIndex++;
                } else {
                    View view = new View(context);
                    view.setLayoutParams(getSeparatorParams());

                    ConditionKind condKind;
                    if (ecode == 37 || ecode == 43) {
                        // scan backwards to the previous entry for one whose conditions match
                        int pos = enclosingPosition;
                        // Scans from this entry back to just after lastPos and stops at the
                        // nearest entry whose conditions match. Example: lastPos 0, entries 1 and
                        // 2 are code 43 and entry 3 is code 37; if only entry 1 matches, ifPos is
                        // 1, which is lastPos + 1, giving IfMatches; if entry 3 matches, ifPos is
                        // 3, giving IfNotMatches.
                        int ifPos = -1;

                        while (pos > lastPos) {
                            Action entry = enclosingActions.get(pos);
                            if (entry.conditionsMatch()) {
                                ifPos = pos;
                                break;
                            }
                            pos--;
                        }

                        if (ifPos != -1 && ifPos <= lastPos + 1)
                            condKind = ConditionKind.IfMatches;
                        else
                            condKind = ConditionKind.IfNotMatches;
                    } else {
                        // Other enclosing actions get the loop colour when their conditions match,
                        // which colourForKind turns into 0 while loop markers are off.
                        if (eaction.conditionsMatch())
                            condKind = ConditionKind.For;
                        else
                            condKind = ConditionKind.IfNotMatches;
                    }
                    int colour = colourForKind(condKind);
                    view.setBackgroundColor(colour);

                    // Inserting at 0 reverses the order, so the last entry of enclosingActions is
                    // placed first in the layout.
                    viewHolder.markerLayout.addView(view, 0);
                }

                lastPos = enclosingPosition;
            }

            // The marker area is hidden when no disabled bar or separator was added.
            viewHolder.markerLayout.setVisibility(viewHolder.markerLayout.getChildCount() == 0 ?
                    View.GONE : View.VISIBLE);
            viewHolder.problemIcon.setVisibility(action.hasProblem(context) ?
                    View.VISIBLE : View.GONE);
        }

        // step icons
        {
            // Step icon priority: selected action, then highlighted action at half alpha, then the
            // last run result.
            int howVisible = View.VISIBLE;
            // default visibility depends on if action numbers shown, so we reserve
            // space make text not move around
            int def = showActionNumbers ? View.INVISIBLE : View.GONE;
            float alpha = (float) 1.0;

            // Both ids are compared with the action index, so they must be set as action indexes,
            // not list positions.
            if (selectedItemId == itemId_final) {
                viewHolder.stepIcon.setImageDrawable(playIcon);
            } else if (highlightedItemId == itemId_final) {
                viewHolder.stepIcon.setImageDrawable(playIcon);
                alpha = (float) 0.5;
            } else {

              Action.ActionResult state = action.getLastResult();
              if (state != null) {
                  howVisible = View.VISIBLE;

                // OK, IfFail and Disabled results show the ok bitmap; any other result shows the
                // error bitmap.
                if (state == Action.ActionResult.OK ||
                    state == Action.ActionResult.IfFail ||
                    state == Action.ActionResult.Disabled)
                    viewHolder.stepIcon.setImageBitmap(okBitmap);
                else
                    viewHolder.stepIcon.setImageBitmap(errorBitmap);
              } else
                howVisible = def;
            }

            viewHolder.stepIcon.setVisibility(howVisible);
            viewHolder.stepIcon.setAlpha(alpha);
        }

        return row;
    }

    @Override
    public int getCount() {
        // Counts only visible rows, so folded-away actions do not count.
        return itemIds.size();
    }

    public void setHighlightedItemId(int id) {
        highlightedItemId = id;
    }

    /**
     * True when either a selected or a highlighted action is set; -1 in both means none.
     */
    public boolean hasSelection() {
        return selectedItemId != -1 || highlightedItemId != -1;
    }

    public void setSelectedItemId(int id) {
        selectedItemId = id;
    }

    @Override
    public Object getItem(int position) {
        return program.getAction((int) getItemId(position));
    }

    /**
     * Maps a list position to the action index through itemIds, returning -1 for a position
     * outside it. Example: with six actions where getEnclosingActions returns folded action 1 for
     * indexes 2 and 3, itemIds is [0, 1, 4, 5] and position 2 gives 4.
     */
    @Override
    public long getItemId(int position) {
        int id;

        try {
            id = itemIds.get(position);
        } catch (IndexOutOfBoundsException aiobe) {
            return -1;
        }

        return (long) id;
    }

    /**
     * Disabled actions are stored as not matching without being evaluated; getView reads the
     * stored result for condition markers and nested-block colours.
     */
    private void precalculateConditions() {

        List<Action> actions = program.getActions();

        for (Action action : actions) {

            boolean matches = false;
            if (action.isEnabled()) {
                matches = action.evaluateConditions(context, false, null, null, "precalc");
            }

            action.setConditionsMatch(matches);
        }
    }

    /**
     * With invalidate true the base class is told directly, leaving itemIds and stored condition
     * results as they were; with false the override below rebuilds both first.
     */
    public void notifyDataChanged(boolean invalidate) {
        if (invalidate)
            super.notifyDataSetInvalidated();
        else
            notifyDataSetInvalidated();
    }

    /**
     * Both overrides rebuild itemIds and the stored condition results before notifying, so rows
     * drawn afterwards read current values.
     */
    @Override
    public void notifyDataSetInvalidated() {
        rebuildItemIds();
        precalculateConditions();

        super.notifyDataSetInvalidated();
    }

    @Override
    public void notifyDataSetChanged() {
        rebuildItemIds();
        precalculateConditions();

        super.notifyDataSetChanged();
    }

    /**
     * Takes list positions and moves actions in the Task, then refreshes the mapping; either
     * position outside itemIds makes it return without moving anything.
     */
    public void moveItem(int itemId, int newPos) {
        int idFrom = (int) getItemId(itemId);
        int idTo = (int) getItemId(newPos);

        if (idFrom == -1 || idTo == -1)
            return;

        Action fromAction = (Action) getItem(itemId);
        Action toAction = (Action) getItem(newPos);

        // A folded source moves as a block from its index up to the next visible row's index, or
        // actionCount for the last row. Example: itemIds [0, 1, 4, 5], folded position 1 dropped
        // at position 3 calls moveActions(1, 4, 5).
        if (ActionInfoUtil.isFoldable(fromAction.getCode()) &&
                isItemOn(fromAction)) {
            int afteri;
            int ida = idTo;

            if (itemId == getCount() - 1)
                afteri = this.program.actionCount();
            else
                afteri = (int) getItemId(itemId + 1);

            this.program.moveActions(idFrom, afteri, ida);
        } else {
            // Moving down onto a folded target lands past its hidden rows: on the next visible
            // row's index, or the last action index when the target is the last row. Example:
            // itemIds [0, 1, 4, 5], moving position 0 onto folded position 1 calls moveAction(0,
            // 4).
            if (ActionInfoUtil.isFoldable(toAction.getCode()) &&
                    isItemOn(toAction)) {
                if (idFrom < idTo) {
                    if (newPos == getCount() - 1) {
                        idTo = this.program.actionCount() - 1;
                    } else
                        idTo = (int) getItemId(newPos + 1);
                }
            }

            this.program.moveAction(idFrom, idTo);
        }

        notifyDataSetChanged();
    }

    private int getSeparatorIndex() {
        return (context.getResources().getConfiguration().isLayoutSizeAtLeast(android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE) ? 1 : 0);
    }

    /**
     * Built once per bucket and then shared by every separator view in that bucket, so changing
     * one instance would change them all.
     */
    private LinearLayout.LayoutParams getSeparatorParams() {
        int separatorIndex = getSeparatorIndex();

        if (separatorParams[separatorIndex] == null) {
            int minMargin = AppUtil.scaleToDensity(
                    separatorIndex == 0 ? 25 : 30);
            int vw = AppUtil.scaleToDensity(5);

            separatorParams[separatorIndex] = new LinearLayout.LayoutParams(vw, LinearLayout.LayoutParams.MATCH_PARENT);

            int horMargin = AppUtil.scaleToDensity(1);
            int extraMargin = ThemeUtils.getThemeAccentValue(1);
            // The left margin is the scaled 25 or 30 minus the scaled bar width of 5, so the
            // margin plus the bar spans about the minimum width.
            separatorParams[separatorIndex].setMargins(minMargin - vw, horMargin, extraMargin, horMargin);
        }

        return separatorParams[separatorIndex];
    }

    private void initLayoutParams() {
        iconLayoutParams = new LinearLayout.LayoutParams(AppUtil.scaleToDensity(42), AppUtil.scaleToDensity(42));
        iconLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

        typeIconLayoutParams = new LinearLayout.LayoutParams(AppUtil.scaleToDensity(26), AppUtil.scaleToDensity(26));
        typeIconLayoutParams.gravity = Gravity.TOP;
    }

    /**
     * Sets every action's fold state to 0, so all start unfolded when the adapter is built.
     */
    private void resetItemFlags() {
        List<Action> actions = program.getActions();
        for (Action a : actions) {
            this.clearItemFlag(a);
        }
    }

    /**
     * An action is hidden when any action returned by getEnclosingActions for it has a nonzero
     * fold state, so folding an outer action also hides everything nested deeper.
     */
    private void rebuildItemIds() {
        itemIds.clear();

        for (int itemId = 0; itemId < program.actionCount();
             itemId++) {

            List<Action> eactions =
                    program.getEnclosingActions(itemId, true, false, false);

            boolean visible = true;

            for (Action a : eactions) {
                if (isItemOn(a)) {
                    visible = false;
                    break;
                }
            }

            if (visible) {
                itemIds.add(itemId);
            }
        }
    }

    /**
     * Returns 0 for For while loop markers are off, which as an Android colour int is fully
     * transparent.
     */
    private int colourForKind(ConditionKind k) {
        int colour = 0;

        switch (k) {
            case For: {
                if (showLoopMarkers)
                    colour = this.loopMarkerColour;
                break;
            }

            case IfMatches: {
                colour = ifMatchesColour;
                break;
            }

            case IfNotMatches: {
                colour = ifNotMatchesColour;
                break;
            }
        }

        return colour;
    }

    /**
     * Returns selected list positions from the base class, or with expanded set, action indexes in
     * which each folded row stands for its whole block. Example: itemIds [0, 1, 4, 5] with folded
     * position 1 selected gives indexes 1, 2, 3.
     */
    public List<Integer> getItemIds(boolean expanded) {
        List<Integer> ids = getSelectedPositions();

        if (expanded) {
            List<Integer> eids = new ArrayList<>();

            for (int id : ids) {
                int idStart = (int) getItemId(id);

                Action fromAction = (Action) getItem(id);
                if (ActionInfoUtil.isFoldable(fromAction.getCode()) &&
                        isItemOn(fromAction)) {
                    int idEnd;

                    if (id == getCount() - 1)
                        idEnd = program.actionCount();
                    else
                        idEnd = (int) getItemId(id + 1);

                    for (int id2 = idStart;
                         id2 < idEnd; id2++) {
                        eids.add(id2);
                    }
                } else
                    eids.add(idStart);
            }

            return eids;
        }

        return ids;
    }

    public List<Action> getItems(boolean expanded) {
        List<Integer> ids = getItemIds(expanded);
        List<Action> actions = new LinkedList<>();

        // The ids are action indexes when expanded and list positions otherwise, so each kind is
        // looked up its own way.
        for (int id : ids)
            actions.add(expanded ? program.getAction(id) : (Action) getItem(id));

        return actions;
    }

    /**
     * Maps fold state 0 to 1 and 1 to 0.
     */
    private void toggleItem(Action targA) {
        targA.setFoldState(1 - targA.getFoldState());
    }

    /**
     * Fold state 0 means unfolded; any other value counts as folded in isItemOn.
     */
    private boolean isItemOff(Action targA) {
        return targA.getFoldState() == 0;
    }

    private boolean isItemOn(Action targA) {
        return !isItemOff(targA);
    }

    private void clearItemFlag(Action targA) {
        targA.setFoldState(0);
    }


}
