/*
 * Sorts category ids in place by their label text, ignoring case, while forcing two given ids to
 * the end.
 */
package net.ixletro.android.taskerm;

import android.content.Context;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class TaskSorter {

    public static void sortWithPriority(final Context context, final int topCategoryId,
                                        final int firstNumericCategoryId, List<Integer> ids,
                                        final Map<Integer, Integer> idLabels) {
        Collections.sort(ids, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareItems((Integer) o1, (Integer) o2);
            }
            // firstNumericCategoryId compares greater than everything, and topCategoryId greater
            // than everything else, so the order ends with topCategoryId and then
            // firstNumericCategoryId. All other ids are ordered by the string resource that
            // idLabels maps them to. Example: ids labelled B and a, plus the top id, sort as a, B,
            // top.
            public int compareItems(Integer id1, Integer id2) {
                if (id1 == firstNumericCategoryId) {
                    return 1;
                } else if (id2 == firstNumericCategoryId) {
                    return -1;
                } else if (id1 == topCategoryId) {
                    return 1;
                } else {
                    if (id2 == topCategoryId) {
                        return -1;
                    } else {
                        final String name1 = ResourceStrings.getFormattedString(context, idLabels.get(id1));
                        final String name2 = ResourceStrings.getFormattedString(context, idLabels.get(id2));
                        return name1.compareToIgnoreCase(name2);
                    }
                }
            }
        });
    }
}
