/*
 * Gathers names for a search: each tag that matches the lowercased text has its codes mapped to
 * names by getNameByCode, and each name goes into the list through addIfAbsent.
 */
package com.fenvolia.taskerm.monitor;

import com.fenvolia.taskerm.util.TaskerExtensions;

import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class ConfigTagsKt {
    public final static <T extends ConfigTag> void addMatchingNames(T[] configurableTags, String match, List<String> list, Function1<? super Integer, String> getNameByCode) {
        // Lowercased once here, so every tag compares against lowercase text; a null match throws.
        String matchLowerCase = match.toLowerCase();
        for (T t : configurableTags) {
            if (t.matches(matchLowerCase)) {
                // Codes are mapped in their array order, so names reach the list in that order.
                for (String name : CollectionsKt.map(ArraysKt.toList(t.getCodes()), getNameByCode)) {
                    TaskerExtensions.addIfAbsent(list, name);
                }
            }
        }
    }
}
