/*
 * Resolves the API key for an input: a non-empty override key wins, and a null or empty override
 * falls back to the access key stored in the app preferences.
 */
package com.fenvolia.taskerm.action;

import android.content.Context;

import com.fenvolia.taskerm.util.TaskerPrefsKt;

public interface ApiKeyHolder {
    final class ApiKeyDefaults {
        public static String resolveApiKey(ApiKeyHolder input, Context context) {
            String override = input.getOverrideApiKey();
            return override == null || override.isEmpty() ? TaskerPrefsKt.getAccessKey(context) : override;
        }
    }

    String getApiKey(Context context);
    String getOverrideApiKey();
}
