/*
 * Holds the fields that every project item shares and moves them to and from a PackedObject.
 * Subclasses call unpackFrom from their packed constructors and packInto from toPackedObject, then
 * add their own keys. The deleted flag and the local variables are never packed, so they last only
 * as long as the object. Local variables start absent and are created on the first write.
 * usesPermission asks the subclass's collectRefs for everything the item depends on and checks
 * each ref against the device and the active data.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.fenvolia.taskerm.datashare.export.ShareData;

import java.util.Set;

/**
 * Base of the items that live in a project (tasks, profiles, scenes, projects themselves): name,
 * creation and edit times, lock, share data and local variables. The fields are packed under the
 * keys "nme", "cdate", "edate", "lock", "lcode" and "Share" by packInto and read by unpackFrom.
 */
public abstract class ProjectContext implements TaskerItem, Describable {

    public enum ItemKind { Profile, Task, Scene, Project, Variable }

    private String name = null;
    private long creationDate;
    private long editDate;
    private int lockState = 0;
    private String lockCode = null;
    private boolean deleted = false;
    private ShareData shareData = null;
    private Bundle localVars = null;

    /**
     * A new item's creation and edit times are the same instant; unpackFrom overwrites both.
     */
    public ProjectContext() {
        creationDate = System.currentTimeMillis();
        editDate = creationDate;
    }

    public abstract ItemKind getItemKind();
    public abstract Set<ItemRef> collectRefs(PackageManager pm);

    /**
     * A missing cdate or edate reads as 0 rather than the constructor's time, and a missing lock
     * reads as 0.
     */
    protected void unpackFrom(PackedObject po) {
        name = po.getString("nme");
        creationDate = po.getLong("cdate", 0);
        editDate = po.getLong("edate", 0);
        lockState = po.getInt("lock", 0);
        lockCode = po.getString("lcode");
        shareData = ShareData.readFrom(po);
    }

    /**
     * A zero lock and a null name or code are left out, so an item that was never locked packs no
     * lock keys.
     */
    protected void packInto(PackedObject po, int flags) {
        if (name != null) po.putString("nme", name);
        po.putLong("cdate", creationDate);
        po.putLong("edate", editDate);
        if (lockState != 0) po.putInt("lock", lockState);
        if (lockCode != null) po.putString("lcode", lockCode);
        ShareData.writeTo(po, shareData, flags);
    }

    @Override
    public String getTypeName() { return getItemKind().toString(); }

    public boolean hasName() { return name != null && name.length() > 0; }
    @Override
    public String getName() { return name; }
    /**
     * Renaming counts as an edit; setLock and setShareData leave editDate alone.
     */
    public void setName(String newName) { name = newName; editDate = System.currentTimeMillis(); }

    public long getCreationDate() { return creationDate; }
    public long getCreationTime() { return creationDate; }
    public long getEditDate() { return editDate; }
    public void touchEditDate() { editDate = System.currentTimeMillis(); }

    public int getLockState() { return lockState; }
    public int getLockMode() { return lockState; }
    public String getLockCode() { return lockCode; }
    public String getLockSource() { return lockCode; }
    public void setLock(int state, String code) { lockState = state; lockCode = code; }

    public boolean isDeleted() { return deleted; }
    public void setDeleted(boolean d) { deleted = d; }

    @Override
    public ShareData getShareData() { return shareData; }
    @Override
    public void setShareData(ShareData sd) { shareData = sd; }

    /**
     * Packs with flags 0, then writes the result as XML text.
     */
    @Override
    public String getPackedData() { return toPackedObject(0).toXmlString(0); }

    /**
     * True if something this item refers to (an app, a plugin, an icon, a task or scene) is not
     * available on this device, so running it would fail.
     */
    public boolean usesPermission(Context c) {
        // Stops at the first ref that is not available; an item with no refs reports false.
        PackageManager pm = c.getPackageManager();
        TaskerDataStore data = TaskerDataStore.getActiveData(c);
        for (ItemRef ref : collectRefs(pm))
            if (!ref.isAvailable(pm, data, this)) return true;
        return false;
    }

    // local variables, kept while the item runs ----------------------------------------------

    public Bundle getLocalVars() {
        // Created on first use, so getVariableValue on an item that never stored a variable
        // returns null without making a Bundle.
        if (localVars == null) localVars = new Bundle();
        return localVars;
    }

    /**
     * Static, so the same write works on any Bundle and not only on an item's own.
     */
    public static void putLocalVar(Bundle vars, String name, String value) {
        vars.putString(name, value);
    }

    public String getVariableValue(String varName) {
        return localVars == null ? null : localVars.getString(varName);
    }

    public void setVariableValue(String varName, String value) {
        putLocalVar(getLocalVars(), varName, value);
    }

    public String getVariable(String varName) { return getVariableValue(varName); }
    public void setVariable(String varName, String value) { setVariableValue(varName, value); }

    /** The local variables a running item hands on to what it calls. */
    public Bundle getScope() { return getLocalVars(); }
}
