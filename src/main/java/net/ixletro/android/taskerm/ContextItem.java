/*
 * Defines the base type for profile contexts. It holds shared per-item state: pinned flag, user
 * name, privacy level and last-used time. An integer type code selects the concrete subclass.
 * loadFields and saveFields move the shared fields through a PackedObject, storing only values
 * that differ from the defaults loadFields falls back to. resolveSubtype and findMatch switch on
 * the type code and cast this to the matching subclass, so the code must agree with the runtime
 * class. The same code also indexes the subcontext name array and the icon attribute table.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public abstract class ContextItem implements Comparable {

    /**
     * Only ready has an initializer, but all three start false because Java boolean fields default
     * to false; ready has no setter here, so only subclasses can change it.
     */
    protected boolean active, marked, ready = false;
    private boolean pinned;
    private String contextName;
    /**
     * Unset means "use getDefaultPrivacy()"; getPrivacy resolves it, and saveFields does not store
     * it.
     */
    private PackageChecks.PrivacyLevel privacy = PackageChecks.PrivacyLevel.Unset;
    /**
     * Type code as used by the casts below: 0 app, 1 time, 2 day, 3 location, 4 to 6 state, 7
     * event; it also indexes subcontext_names_full and contextIcons.
     */
    public int type;
    /**
     * Stays -1 until resetLastTime sets 0 or touchLastTime stores the current wall-clock
     * milliseconds.
     */
    private long lastTime = -1;

    abstract public String getLabel(final Context c);
    protected PackageChecks.PrivacyLevel getDefaultPrivacy() { return PackageChecks.PrivacyLevel.Public; }

    public ContextItem(final int type) {
        this.type = type;
    }

    public String getContextName() { return contextName; }
    public void setContextName(final String name) { contextName = name; }
    public boolean hasContextName() { return contextName != null; }
    /**
     * hasName and getName are aliases for the context name, so subclasses that override them
     * change what callers see without touching contextName.
     */
    public boolean hasName() { return hasContextName(); }
    public String getName() { return getContextName(); }
    public String getSummary(final Context c) { return getLabel(c); }
    public boolean isMarked() { return marked; }
    public void setMarked(final boolean value) { marked = value; }
    public void clearMarked() { marked = false; }
    public boolean isExtra() { return false; }

    public boolean isActive() { return active; }
    protected void setActive(boolean value) { active = value; }

    /**
     * Indexes the full subcontext name array by type code; a code past the end of the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getSubcontextName(final Resources res, final int type) {
        return ResourceStrings.lookupStringArray(res, R.array.subcontext_names_full)[type];
    }

    /**
     * Each case casts this to the class its code implies, so a type code that disagrees with the
     * runtime class throws ClassCastException; codes outside 0 to 7 return this unchanged.
     */
    public ContextItem resolveSubtype() {
        switch(type) {
            case 0: return ((AppSelectState) this).copy();
            case 1: return ((TimeContext) this).toSubtype();
            case 2: return ((DateNames) this).copy();
            case 3: return ((LocationContext) this).toSubtype();
            case 4: case 5: case 6:
                return ((StateContext) this).toSubtype();
            case 7: return ((EventContext) this).copy();
        }
        return this;
    }

    public int getType() { return type; }
    public void setType(final int type) { this.type = type; }

    /**
     * Codes 4, 5 and 6 all go through StateContext in resolveSubtype and findMatch and share one
     * icon attribute.
     */
    public static boolean isStateType(final int type) {
        return (type == 4) || (type == 5) || (type == 6);
    }

    private static final int TYPE_VERSION = 3;
    public static int getTypeCount() { return TYPE_VERSION; }

    /**
     * A missing "pin" gives false and a missing "cname" gives null, but a missing "privacy" leaves
     * the current field as it is; an unknown privacy name makes valueOf throw
     * IllegalArgumentException.
     */
    protected void loadFields(final PackedObject po) {
        pinned = po.getBoolean("pin", false);
        if(po.contains("cname"))
            contextName = po.getString("cname");
        else
            contextName = null;
        if(po.contains("privacy")) {
            privacy = PackageChecks.PrivacyLevel.valueOf(po.getString("privacy"));
        }
    }

    /**
     * Writes only non-default values: pinned only when true, the name only when non-null, privacy
     * only when not Unset, which loadFields reads back as the same defaults.
     */
    protected void saveFields(final PackedObject po, int version) {
        if(pinned) po.putBoolean("pin", pinned);
        if(contextName != null)
            po.putString("cname", contextName);
        if(privacy != PackageChecks.PrivacyLevel.Unset)
            po.putString("privacy", privacy.toString());
    }

    public PackageChecks.PrivacyLevel getPrivacy() {
        // Calling setPrivacy(Unset) therefore reverts to the subclass default, which is Public
        // unless getDefaultPrivacy is overridden.
        return privacy == PackageChecks.PrivacyLevel.Unset ? getDefaultPrivacy() : privacy ;
    }
    public void setPrivacy(final PackageChecks.PrivacyLevel privacy) {
        this.privacy = privacy;
    }
    public boolean isPinned() { return pinned; }
    public void setPinned(final boolean pinned) { this.pinned = pinned; }
    public boolean isReady() { return ready; }

    /**
     * setOnClickListener replaces any earlier listener, so rebinding a reused ImageView moves its
     * clicks to this item; each click steps from the effective privacy and stores the result
     * explicitly.
     */
    public void bindIcon(final Context context, final ImageView iv) {
        iv.setImageResource(PackageChecks.getPrivacyIcon(context, getPrivacy()));
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PackageChecks.PrivacyLevel nextPl = PackageChecks.nextPrivacy(getPrivacy());
                setPrivacy(nextPl);
                iv.setImageResource(PackageChecks.getPrivacyIcon(context, nextPl));
            }
        });
    }

    /**
     * Returns null when neither the context name, the type name, a label nor any parameter matches
     * the filter; otherwise one ContextMatch whose children are the matching parameters.
     */
    public ContextMatch findMatch(final Context context, final FilterContext fc) {
        final Resources res = context.getResources();

        // check context name
        final String typeName = getSubcontextName(res, getType());

        final List<ContextMatch> paramMatches = new LinkedList<ContextMatch>();
        // Each case replaces this, and the fallback below uses it for its match type; a code
        // outside 0 to 7 keeps UserApp.
        ContextMatch.MatchType guiType = ContextMatch.MatchType.UserApp;

        // True when the filter matches the category name, such as the state or event category,
        // rather than anything specific to this item.
        final boolean metaMatch = fc.matchesText(typeName);
        final boolean nameMatch = hasContextName() && fc.matchesText(getContextName());

        ContextMatch cm = null;

        switch (getType()) {
            case 0: {
                final AppSelectState app = (AppSelectState) this;
                guiType = ContextMatch.MatchType.UserApp;
                // Stops at the first app whose label matches; one matching app is enough to return
                // a match carrying the combined label and the full app spec.
                int i = 0;
                while (i < app.size() && !fc.matchesText(app.getLabel(i)))
                    i++;
                if (i < app.size())
                    cm = new ContextMatch(ContextMatch.MatchType.UserApp, app.getLabel(context), app.toAppSpec(), true, this);
                break;
            }
            case 1: {
                guiType = ContextMatch.MatchType.UserTime;
                final String label = ((TimeContext) this).getLabel(context);
                if (fc.matchesText(label))
                    cm = new ContextMatch(ContextMatch.MatchType.UserTime, label,
                            new ActionIcon(res, getIconValue(context, getType())), true, this);
                break;
            }
            case 2: {
                guiType = ContextMatch.MatchType.UserDay;
                final String label = ((DateNames) this).getLabel(context);
                if (fc.matchesText(label))
                    cm = new ContextMatch(ContextMatch.MatchType.UserDay, label,
                            new ActionIcon(res, getIconValue(context, getType())), true, this);
                break;
            }
            case 3: {
                guiType = ContextMatch.MatchType.UserLoc;
                final String label = ((LocationContext) this).getLabel(context);
                if (fc.matchesText(label))
                    cm = new ContextMatch(ContextMatch.MatchType.UserLoc, label,
                            new ActionIcon(res, getIconValue(context, getType())), true, this);
                break;
            }
            case 4: case 5: case 6: {
                guiType = ContextMatch.MatchType.UserState;
                final StateContext sc = (StateContext) this;
                final String stateName = StateNames.getName(sc.getCode());
                final boolean stateMatch = fc.matchesText(stateName);
                // Each parameter whose label or value matches becomes a child entry shown as
                // "label: value".
                for (int i = 0; i < sc.getParamCount(); i++) {
                    final String label = sc.getParamLabel(res, i);
                    final String value = sc.getParamValue(res, i);
                    if (fc.matchesText(label) || fc.matchesText(value))
                        paramMatches.add(new ContextMatch(ContextMatch.MatchType.UserContextParam, label + ": " + value, true, sc.getParam(i)));
                }
                if (sc.hasExtraCondition() && sc.getExtraCondition().matches(fc))
                    paramMatches.add(new ContextMatch(ContextMatch.MatchType.UserContextParam,
                            sc.getExtraCondition().getDescription(res), false, sc.getExtraCondition()));
                // When the user's name matched, this branch is skipped so the fallback below
                // builds the match headed by the context name; the boolean is stateMatch here,
                // where the label cases pass true.
                if (!nameMatch && (stateMatch || metaMatch || paramMatches.size() > 0))
                    cm = new ContextMatch(ContextMatch.MatchType.UserState, stateName,
                            new ActionIcon(res, getIconValue(context, getType())), stateMatch, this);
                break;
            }
            case 7: {
                guiType = ContextMatch.MatchType.UserEvent;
                final EventContext ec = (EventContext) this;
                final String eventName = ec.getEventName();
                final boolean eventMatch = fc.matchesText(eventName);
                for (int i = 0; i < ec.getArgCount(); i++) {
                    final String label = ec.getArgLabel(res, i);
                    final String value = ec.getArgString(res, i);
                    if (fc.matchesText(label) || fc.matchesText(value))
                        paramMatches.add(new ContextMatch(ContextMatch.MatchType.UserContextParam, label + ": " + value, true, ec.getArg(i)));
                }
                if (!nameMatch && (eventMatch || metaMatch || paramMatches.size() > 0))
                    cm = new ContextMatch(ContextMatch.MatchType.UserEvent, eventName,
                            new ActionIcon(res, getIconValue(context, getType())), eventMatch, this);
                break;
            }
        }

        // Fallback when no type-specific match was built. Example: a time context whose label does
        // not match but whose name does gets cm still null, nameMatch true, giving a UserTime
        // match titled with the context name.
        if (cm == null && (nameMatch || metaMatch || paramMatches.size() > 0)) {
            cm = new ContextMatch(guiType, hasContextName() ? getContextName() : "",
                    new ActionIcon(res, getIconValue(context, getType())), nameMatch, this);
        }

        // cm cannot be null here: metaMatch alone is enough to trigger the fallback above.
        if(metaMatch)
            cm.typeMatch = true;

        // Also non-null: any parameter match either fed the state or event branch or triggered the
        // fallback.
        if (paramMatches.size() > 0)
            cm.addChildren(paramMatches);

        return cm;
    }

    /**
     * In this base version, returns the given map unchanged, or a new empty map when it is null.
     */
    public HashMap<String, List<String>> withDefaults(final Context context, HashMap<String, List<String>> extras) {
        if(extras == null)
            extras = new HashMap<String, List<String>>();
        return extras;
    }

    public long getLastTime() { return lastTime; }
    public void resetLastTime() { lastTime = 0; }
    public void touchLastTime() { this.lastTime = System.currentTimeMillis(); }

    /**
     * Does nothing here.
     */
    public void onPackageUpdate(final PackageManager pm, final TaskerDataStore runner) {
    }

    /**
     * Indexed by type code, eight entries for codes 0 to 7.
     */
    private static final int[]
    contextIcons = {
            R.attr.iconContextApp,
            R.attr.iconContextTime,
            R.attr.iconContextDay,
            R.attr.iconContextLoc,
            R.attr.iconContextState, // state
            R.attr.iconContextState,
            R.attr.iconContextState,
            R.attr.iconContextEvent // event
    };

    public static int getIconAttr(final int type) {
        return contextIcons[type];
    }

    /**
     * Resolves the attribute through the current theme, so the same type gives different drawable
     * ids under different themes.
     */
    public static int getIconValue(final Context c, final int type) {
        return ThemeUtils.getThemedIconId(c, getIconAttr(type));
    }
}
