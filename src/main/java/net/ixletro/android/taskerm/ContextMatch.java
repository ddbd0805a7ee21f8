/*
 * Holds one search-result node in a tree: each node carries a type tag, a name, a match flag, an
 * attached object and an optional non-empty icon filter. addChild and addChildren link nodes both
 * ways by also setting each child's parent. getObjects walks the parent chain upward and returns
 * the attached objects ordered from the root down to this node. getLabel maps a type to a display
 * string through a table indexed by enum ordinal.
 */
package net.ixletro.android.taskerm;

import android.content.res.Resources;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;

public class ContextMatch
{
    public ContextMatch parent;
    /**
     * Stays null until the first addChild or addChildren call with a non-null argument.
     */
    List<ContextMatch> children = null;
    public MatchType type;
    public String name = null, details = null;
    public boolean match, hidden = false;
    /** The item's type, rather than its name, matched the search. */
    public boolean typeMatch = false;
    public Object object;
    public ActionIcon filter = null;

    public boolean enabled = true;

    public enum MatchType
    {
        UserProject,
        UserProfile,
        UserState,
        UserLoc,
        UserEvent,
        UserApp,
        UserDay,
        UserTime,
        UserContextParam,
        UserTask,
        UserAction,
        UserActionParam,
        UserScene,
        UserSceneElement,
        UserSceneElementParam,
        UserListItem,
        UserguideFile,
        FAQFile,
        FileExcerpt,
        FeatureAction,
        FeatureEvent,
        FeatureState,
        FeatureVar,
        FeatureActionPlugin,
        FeatureEventPlugin,
        FeatureStatePlugin
    }

    public boolean isUserType()
    {
        switch(type)
        {
        case FeatureAction:
        case FeatureEvent:
        case FeatureState:
        case FeatureActionPlugin:
        case FeatureEventPlugin:
        case FeatureStatePlugin:
        case FeatureVar: return false;
        default: return true;
        }
    }

    public boolean isDefaultScene()
    {
        return type == MatchType.UserSceneElement && PropertiesElement.getDefaultName().equals(name);
    }

    /**
     * Indexed by MatchType ordinal, so entries must follow the enum's order one to one. -1 marks
     * the four types with no label: UserContextParam, UserActionParam, UserSceneElementParam and
     * FileExcerpt.
     */
    private static int[] labelResIds =
        {
        R.string.word_project,
        R.string.word_profile,
        R.string.pl_zoom_element_state,
        R.string.pl_location,
        R.string.pl_event,
        R.string.pl_app,
        R.string.word_days,
        R.string.pl_time,
        -1,
        R.string.word_task,
        R.string.word_action,
        -1,
        R.string.word_scene,
        R.string.word_element,
        -1,
        R.string.word_item,
        R.string.ml_userguide,
        R.string.bl_faqs,
        -1,
        R.string.word_action,
        R.string.word_event,
        R.string.pl_zoom_element_state,
        R.string.word_variable,
        R.string.ml_action_plugin, R.string.ml_event_plugin, R.string.ml_state_plugin
        };

    /**
     * For example, UserContextParam has ordinal 8, its entry is -1, so the result is an empty
     * string.
     */
    public static String getLabel(Resources r, MatchType type)
    {
        int id = labelResIds[type.ordinal()];
        return(id == -1 ? "" : ResourceStrings.lookupString(r, id));
    }

    /**
     * The filter goes through setFilter, so a null or empty icon leaves the field null.
     */
    public ContextMatch(MatchType type, String name, ActionIcon filter, boolean match, Object object)
    {
        this.type = type;
        this.name = name;
        this.match = match;
        this.object = object;
        setFilter(filter);
    }

    public ContextMatch(MatchType type, String name, boolean match, Object object)
    {
        this.type = type;
        this.name = name;
        this.match = match;
        this.object = object;
    }

    /**
     * A null list is ignored. Each child gets this node as its parent before the whole list is
     * appended.
     */
    public void addChildren(List<ContextMatch> chl)
    {
        if(chl != null)
        {
            if(children == null)
                children = new LinkedList<ContextMatch>();
            for(ContextMatch c : chl)
                c.setParent(this);
            children.addAll(chl);
        }
    }

    public void setParent(ContextMatch parent)
    {
        this.parent = parent;
    }

    public void addChild(ContextMatch cc)
    {
        if(cc != null)
        {
            if(children == null)
                children = new LinkedList<ContextMatch>();
            cc.setParent(this);
            children.add(cc);
        }
    }

    /**
     * Each level inserts its object at index 0 and then recurses into its parent, so ancestors end
     * up in front. A project, task and action chain yields [project, task, action]. A null object
     * is logged and skipped, not added.
     */
    private void collectObjects(LinkedList<Object> objects)
    {
        if(object == null)
            Logger.logWarning("SR", "null object");
        else
            objects.add(0, object);

        if(parent != null)
            parent.collectObjects(objects);
    }

    public List<Object> getObjects()
    {
        LinkedList<Object> objects = new LinkedList<Object>();
        collectObjects(objects);
        return(objects);
    }

    /**
     * A null or empty icon leaves any earlier filter in place.
     */
    public void setFilter(ActionIcon filter)
    {
        if(filter != null && !filter.isEmpty())
            this.filter = filter;
    }

    @Override
    public String toString()
    {
        return(
            "Type: " + type.toString() +
            " Name: " + name +
            " Match: " + match +
            "\nKids: " + (children == null ? "null" : "" + children.size()) +
            "\nHave Object: " + (object == null ? "no" : object.getClass().toString()) +
            " HaveParent: " + (parent != null) +
            "\nDetails: " + (details == null ? null : details)
            );
    }

    public boolean hasDetails()
    {
        return (!TextUtils.isEmpty(details));
    }

    /**
     * Unlike isUserType, this leaves out FeatureVar, so a FeatureVar node is neither a feature nor
     * a user type.
     */
    public boolean isFeature()
    {
        switch(type)
        {
        case FeatureAction:
        case FeatureEvent:
        case FeatureState:
        case FeatureActionPlugin:
        case FeatureEventPlugin:
        case FeatureStatePlugin: return true;
        default: return false;
        }
    }

    /**
     * These casts are unchecked and throw ClassCastException if the attached object is of another
     * type.
     */
    public Task getTask() { return((Task)object); }
    public TaskerProfile getProfile() { return((TaskerProfile)object); }
    public Scene getScene() { return((Scene)object); }

    /**
     * The check is on the exact class, so only a Task returns its id. Any other object is cast to
     * TaskerProfile and returns its repeat type.
     */
    public int getCount()
    {
        return(object.getClass() == Task.class ? getTask().getId() : getProfile().getRepeatType());
    }
}
