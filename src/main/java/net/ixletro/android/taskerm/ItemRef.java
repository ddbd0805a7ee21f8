/*
 * Describes a reference to one item, either a project item (profile, task, scene) by numeric id or
 * another resource such as an app, plugin, icon, video or scene element by its string value. A
 * null value marks the reference as id-based, and equals, toString, isIdBased and resolveId all
 * branch on that. isAvailable checks whether the referenced thing still exists, using the package
 * manager, the data store, files and URIs according to the type.
 */
package net.ixletro.android.taskerm;

import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class ItemRef
{
	public enum RefType {Profile, Scene, Task, SceneElement, ActionPlugin, ConditionPlugin, EventPlugin, App, IpackIcon, AppIcon, FileIcon, BuiltinIcon, URIIcon, VideoURI};

	private RefType type;
	private int id;
	/**
	 * Null means id-based; the constructors taking a string set it, and the (type, value)
	 * constructor leaves id at 0.
	 */
	private String value = null;
	
	/**
	 * Kinds other than Profile, Task and Scene map to a null type (see toRefType).
	 */
	public ItemRef(ProjectContext.ItemKind itemKind, int _id)
	{
		this.type = toRefType(itemKind);
		this.id = _id;
	}

	public ItemRef(RefType _type, int _id)
	{
		this.type = _type;
		this.id = _id;
	}

	public ItemRef(RefType _type, int _id, String extra)
	{
		this.type = _type;
		this.id = _id;
		this.value = extra;
	}

	public ItemRef(RefType _type, String _value)
	{
		this.type = _type;
		this.value = _value;
	}

	private RefType toRefType(ProjectContext.ItemKind itemKind)
	{
		RefType refType = null;
		switch (itemKind)
        {
        case Profile:
        	refType = RefType.Profile;
            break;
        case Task:
        	refType = RefType.Task;
            break;
        case Scene:
        	refType = RefType.Scene;
            break;
		default:
			break;
        }

		return refType;
	}

	public boolean containsRef(Collection<ItemRef> refList)
	{
		for (ItemRef ref : refList)
		{
			if (ref.equals(this))
				return true;
		}
			
		return false;
	}

    @Override
	public boolean equals(Object o)
	{
    	// o must be an ItemRef; anything else, or null, makes this cast or the next access throw.
    	ItemRef or = (ItemRef)o;
    	
    	if (or.type != this.type)
    		return false;

    	if (or.id != this.id)
    		return false;
    	
    	// One side named and the other id-based never match, even with equal type and id. Two
    	// value refs built with the (type, value) constructor both have id 0, so they match on
    	// value alone.
    	if ((or.value==null) != (this.value == null))
    		return false;
    	
    	// both nulls here, matching id's is enough
    	if (or.value == null || this.value == null)
    		return true;
    	
    	// both non-null, so return match
    	
    	return or.value.equals(this.value);
	}

	public boolean isIdBased()
	{
		return this.value == null;
	}
	
	@Override
	public String toString()
	{
		// For example an id-based task with id 12 prints "Task: 12", and a named scene prints
		// "Scene: Main".
		return type.toString() + ": " + (this.isIdBased() ? String.valueOf(this.id) : (value));
	}

	public RefType getType()
	{
		return this.type;
	}
	
	public String getValue()
	{
		return this.value;
	}
	
	public int getId()
	{
		return this.id;
	}

    public boolean isProjectItem()
    {
        return (type == RefType.Profile || type == RefType.Task || type == RefType.Scene);
    }

	public boolean isScene()
	{
		return (getType() == RefType.Scene || getType() == RefType.SceneElement);
	}
		
	public String getSceneName()
	{
		String result = null;
		
		if (type == RefType.Scene)
		{
			result = this.getValue();
		}
		else if (type == RefType.SceneElement)
		{
			String sceneName = null;
			// A SceneElement value holds "scene:::element"; for "Main:::Button1" this yields
			// "Main". Any other part count logs and returns null.
			String[] parts = this.value.split(":::");
			if (parts.length == 2)
			{
				sceneName = parts[0];
				result = sceneName;
			}
			else
				Logger.d("Ref", "getSceneName: bad name: "+this.value);
		}
		else
			Logger.d("Ref", "getSceneName: bad type: "+this.type);
			
		return result;
	}

	public boolean isAvailable(PackageManager pm, TaskerDataStore cr, ProjectContext pc)
	{
		switch (type)
		{
		case VideoURI:
			return VideoElement.isUriValid(getValue(), true);

		case Profile:
			return cr.exists(this);

		case Task:
			// A named task also counts as available when its name contains a variable reference,
			// even if the store has no task by that name.
			return cr.exists(this) || (!isIdBased() && TaskerVariables.containsVarRef(getValue()));

		case Scene:
			return (GridSizes.isValidScene(getValue()) || cr.exists(this));

		case App:
			return TaskerVariables.containsVarRef(getValue()) ||
                    PackageUtil.isPackageInstalled(pm, getValue());

		case IpackIcon:
		case AppIcon:
			return PackageUtil.isPackageInstalled(pm, getValue());

		case BuiltinIcon:
			return true;

		case URIIcon:
			return BitmapUtils.isUriResolvable(Uri.parse(getValue()));

		case FileIcon:
			return new File(getValue()).exists();

		case ActionPlugin:
		case ConditionPlugin:
		case EventPlugin:
			return PackageUtil.isPackageInstalled(pm, getValue());

		case SceneElement:
			String sceneName = null, elementName = null;
			// Same "scene:::element" split as getSceneName: the scene must exist, and then the
			// element is looked up by name, by the id check below, or among the targets of the
			// task passed in.
			String[] parts = this.value.split(":::");
			if (parts.length == 2) 
			{
				sceneName = parts[0];
				elementName = parts[1];
				
				if (!cr.hasScene(sceneName))
					return false;

				if (cr.hasElement(sceneName, elementName, false))
					return true;

				if (cr.hasElementId(69, 0, sceneName))
					return true;

				if (pc != null) // look for the scene among the targets
				{
					// When pc is non-null it must be a Task, or this cast throws.
					Task sceneTask = (Task)pc;
					ArrayList<String> targets = sceneTask.collectTargets((ArrayList<String>) null);
					if (targets != null)
						return targets.contains(sceneName);
				}
				
				return false;
			}
				
		// A SceneElement value that does not split into exactly two parts falls through to here
		// and is reported available.
		default:
			return true;
		}
	}

	public int resolveId(TaskerDataStore cr)
	{
		if (isIdBased())
			return this.getId();

		// Named refs are resolved only as task names; with no task of that name the result is -1.
		Task task = cr.findTask(this.value);
		if(task == null)
			return -1;

		return task.getId();
	}
}
