/*
 * Base for items whose selection is remembered per item and per version in a boolean preference.
 * The preference key joins the type tag, the item id and the version number. As a result, the same
 * item under a different version number reads as unselected again. Subclasses pass in their type
 * tag and report their own code.
 */
package com.fenvolia.taskerm.util;

import android.content.Context;

import com.fenvolia.taskerm.preference.BooleanPreference;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public abstract class VersionedEntity {
    /**
     * Property metadata that the preference store needs for its getValue and setValue calls.
     */
    static final KProperty[] delegatedProperties =
            new KProperty[]{Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(VersionedEntity.class), "wasSelected", "getWasSelected()Z"))};

    public abstract Integer getCode();

    public final void setWasSelected(boolean newValue) {
        BooleanPreference store = this.wasSelectedStore;
        KProperty property = delegatedProperties[0];
        store.setValue(this, property, newValue);
    }

    public final boolean getWasSelected() {
        BooleanPreference store = this.wasSelectedStore;
        KProperty property = delegatedProperties[0];
        return (Boolean) store.getValue(this, property);
    }

    private final boolean initiallyUnselected;

    public final int getItemId() {
        return this.itemId;
    }

    public final boolean isInitiallyUnselected() {
        return this.initiallyUnselected;
    }

    private final Context context;
    private final int itemId;

    private final TaskerVersion versions;

    private final BooleanPreference wasSelectedStore;
    private final String type;

    public VersionedEntity(Context context, int itemId, TaskerVersion versions, String type) {
        this.context = context;
        this.itemId = itemId;
        this.versions = versions;
        this.type = type;
        // The default is false, so an item with nothing stored reads as unselected.
        this.wasSelectedStore = new BooleanPreference(this.context, false, null, "codewasselectedddddd:" + this.type + ":" + this.itemId + ":" +
                this.versions.getVersion(), 6, null);
        // Snapshot taken at construction: later setWasSelected calls change the stored flag but
        // not this value. It runs before subclass fields are set, so it must not depend on
        // getCode.
        this.initiallyUnselected = !this.getWasSelected();
    }
}
