/*
 * Maps a parameter to exactly one package by looking it up through App.Companion.find, and wraps
 * that package in an AppCollection with no filter.
 */
package com.fenvolia.taskerm.action.audio;

import android.content.Context;

import com.fenvolia.taskerm.util.App;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.collections.CollectionsKt;

public final class PackageAppFinder extends AppFinder {
    @Override
    public AppCollection find(String param, String[] ignore, boolean anyMatch, boolean launchableOnly) {
        // Resolves param through App.Companion.find and ignores the ignore, anyMatch and
        // launchableOnly arguments.
        ArrayList<String> packages = CollectionsKt.arrayListOf(new String[]{App.Companion.find(this.getContext(), param).getPackageName()});
        // Mask 2 selects the default, null, for the app filter, so the result carries only the
        // single package name.
        return new AppCollection((Collection)packages, null, 2, null);
    }

    public PackageAppFinder(Context service) {
        super(service);
    }
}
