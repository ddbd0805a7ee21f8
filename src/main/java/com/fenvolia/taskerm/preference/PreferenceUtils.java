/*
 * Static helpers over several SharedPreferences stores: three are opened here (a private Tasker
 * file, a private state file and the default preferences) and two come from AppUtil. Setters take
 * a store and pass through typed put* methods into putPref, which deletes the key for null and
 * commits each change at once. Default-argument overloads read a flags int, where bit 2 restores a
 * default value and bit 4 puts the default preferences in place of the store. Tip helpers keep a
 * boolean per tip under Text.getValue() in the getPreferencesState store, so runTipOnce can keep
 * running a block until its result is accepted.
 */
package com.fenvolia.taskerm.preference;

import io.reactivex.Single;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.util.TaskerExtensions;
import com.fenvolia.taskerm.util.Text;

import net.ixletro.android.taskerm.AppUtil;
import net.ixletro.android.taskerm.Constants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PreferenceUtils {
    /**
     * Names of the two files opened directly by getTaskerPreferences and getStatePreferences.
     */
    public static final String TASKER_PREFS_NAME = Constants.actionPreffy;
    public static final String STATE_PREFS_NAME = Constants.actionStatey;

    /**
     * Store for the tip flags (isTipShown, setTipShown, runTipOnce). It is obtained from AppUtil
     * rather than from the STATE_PREFS_NAME file that getStatePreferences opens.
     */
    @NotNull
    public static final SharedPreferences getPreferencesState(@NotNull Context receiver) {
        Intrinsics.checkNotNullParameter(receiver, "receiver$0");
        return AppUtil.getDsclPrefs(receiver);
    }

    @NotNull
    public static final SharedPreferences getTaskerPreferences(@NotNull Context receiver) {
        Intrinsics.checkNotNullParameter(receiver, "receiver$0");
        // Mode 0 is Context.MODE_PRIVATE, so the file is private to this app.
        SharedPreferences preferences = receiver.getSharedPreferences(TASKER_PREFS_NAME, 0);
        return preferences;
    }

    @NotNull
    public static final SharedPreferences getSecurePreferences(@NotNull Context receiver) {
        Intrinsics.checkNotNullParameter(receiver, "receiver$0");
        return AppUtil.getPrefs(receiver);
    }

    @NotNull
    public static final SharedPreferences getStatePreferences(@NotNull Context receiver) {
        Intrinsics.checkNotNullParameter(receiver, "receiver$0");
        SharedPreferences preferences = receiver.getSharedPreferences(STATE_PREFS_NAME, 0);
        return preferences;
    }

    /**
     * The default SharedPreferences, used by every flags overload when bit 4 is set.
     */
    @NotNull
    public static final SharedPreferences getPreferences(@NotNull Context receiver) {
        Intrinsics.checkNotNullParameter(receiver, "receiver$0");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(receiver);
        return preferences;
    }

    // A null value removes the key; otherwise onNotNull writes it.
    private static <T> void putPref(SharedPreferences preferences, String name, @Nullable T t, Function2<? super Editor, ? super T, ? extends Editor> onNotNull) {
        // A fresh Editor per call, so each setter applies exactly one key change.
        Editor editor = preferences.edit();
        if(t == null) {
            editor.remove(name);
        } else {
            Intrinsics.checkNotNullExpressionValue(editor, "editor");
            onNotNull.invoke(editor, t);
        }
        // commit() writes synchronously before returning, so each set or put call blocks its
        // thread on a disk write.
        editor.commit();
    }

    /**
     * Writes into the given store through putString; a null value deletes the key rather than
     * storing null.
     */
    public static final void setString(@NotNull Context receiver, @NotNull final String key, @Nullable String value, @NotNull SharedPreferences state) {
        Intrinsics.checkNotNullParameter(receiver, "receiver$0");
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(state, "state");
        putString(state, key, value);
    }

    // Default-argument overload: bit 4 of flags selects the default preferences.
    public static void setString(@NotNull Context receiver, @NotNull String key, @Nullable String value, SharedPreferences state, int flags, Object marker) {
        if ((flags & 4) != 0) {
            state = getPreferences(receiver);
            Intrinsics.checkNotNullExpressionValue(state, "preferences");
        }
        setString(receiver, key, value, state);
    }

    public static final void setBoolean(@NotNull Context receiver, @NotNull final String key, @Nullable Boolean value, @NotNull SharedPreferences state) {
        Intrinsics.checkNotNullParameter(receiver, "receiver$0");
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(state, "state");
        putBoolean(state, key, value);
    }

    /**
     * Bit 4 of flags puts getPreferences in place of state. BooleanPreference takes this path by
     * passing flags 4 with a null store.
     */
    public static void setBoolean(@NotNull Context receiver, @NotNull String key, @Nullable Boolean value, SharedPreferences state, int flags, Object marker) {
        if ((flags & 4) != 0) {
            state = getPreferences(receiver);
            Intrinsics.checkNotNullExpressionValue(state, "preferences");
        }
        setBoolean(receiver, key, value, state);
    }

    public static final void setInt(@NotNull Context receiver, @NotNull final String key, @Nullable Integer value, @NotNull SharedPreferences state) {
        Intrinsics.checkNotNullParameter(receiver, "receiver$0");
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(state, "state");
        putInt(state, key, value);
    }

    /**
     * IntPreference calls this with flags 4 and a null state, so its values go to getPreferences.
     */
    public static void setInt(@NotNull Context receiver, @NotNull String key, @Nullable Integer value, SharedPreferences state, int flags, Object marker) {
        if ((flags & 4) != 0) {
            state = getPreferences(receiver);
            Intrinsics.checkNotNullExpressionValue(state, "preferences");
        }
        setInt(receiver, key, value, state);
    }

    public static final void setLong(@NotNull Context receiver, @NotNull final String key, @Nullable Long value, @NotNull SharedPreferences state) {
        Intrinsics.checkNotNullParameter(receiver, "receiver$0");
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(state, "state");
        putLong(state, key, value);
    }

    /**
     * A null value removes the key; any other value is stored as its JSON string through putJson.
     */
    public static final void setJson(@NotNull Context receiver, @NotNull final String key, @Nullable final Object value, @NotNull SharedPreferences state) {
        Intrinsics.checkNotNullParameter(receiver, "receiver$0");
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(state, "state");
        putJson(state, key, value);
    }

    /**
     * Uses the same bit 4 default store as the other setter overloads.
     */
    public static void setJson(@NotNull Context receiver, @NotNull String key, @Nullable Object value, SharedPreferences state, int flags, Object marker) {
        if ((flags & 4) != 0) {
            state = getPreferences(receiver);
            Intrinsics.checkNotNullExpressionValue(state, "preferences");
        }
        setJson(receiver, key, value, state);
    }

    public static final void putString(@NotNull final SharedPreferences receiver, @NotNull final String key, @Nullable String value) {
        Intrinsics.checkNotNullParameter(receiver, "receiver$0");
        Intrinsics.checkNotNullParameter(key, "key");
        // The callback runs only for non-null values, because putPref handles null by removing the
        // key.
        putPref(receiver, key, value, new Function2() {
            @NotNull
            public final Editor putInEditor(@NotNull Editor receiver, @NotNull String it) {
                Intrinsics.checkNotNullParameter(receiver, "receiver$0");
                Intrinsics.checkNotNullParameter(it, "it");
                Editor editor = receiver.putString(key, it);
                Intrinsics.checkNotNullExpressionValue(editor, "putString(key, it)");
                return editor;
            }

            @Override
            public Object invoke(Object o, Object o2) {
                // The casts rely on what putPref passes: the Editor and the non-null value given
                // to putString.
                return putInEditor((Editor) o, (String)o2);
            }
        });
    }

    public static final void putBoolean(@NotNull final SharedPreferences receiver, @NotNull final String key, @Nullable Boolean value) {
        Intrinsics.checkNotNullParameter(receiver, "receiver$0");
        Intrinsics.checkNotNullParameter(key, "key");
        putPref(receiver, key, value, new Function2() {
            @NotNull
            public final Editor putInEditor(@NotNull Editor receiver, boolean it) {
                Intrinsics.checkNotNullParameter(receiver, "receiver$0");
                Editor editor = receiver.putBoolean(key, it);
                Intrinsics.checkNotNullExpressionValue(editor, "putBoolean(key, it)");
                return editor;
            }

            @Override
            public Object invoke(Object o, Object o2) {
                // Unboxing the Boolean cannot meet null here, because putPref never calls back
                // with a null value.
                return putInEditor((Editor) o, (Boolean)o2);
            }
        });
    }

    public static final void putInt(@NotNull final SharedPreferences receiver, @NotNull final String key, @Nullable Integer value) {
        Intrinsics.checkNotNullParameter(receiver, "receiver$0");
        Intrinsics.checkNotNullParameter(key, "key");
        putPref(receiver, key, value, new Function2() {
            @NotNull
            public final Editor putInEditor(@NotNull Editor receiver, int it) {
                Intrinsics.checkNotNullParameter(receiver, "receiver$0");
                Editor editor = receiver.putInt(key, it);
                Intrinsics.checkNotNullExpressionValue(editor, "putInt(key, it)");
                return editor;
            }

            @Override
            public Object invoke(Object o, Object o2) {
                // Number.intValue() unboxes the Integer; this is reached only with a non-null
                // value.
                return putInEditor((Editor) o, ((Number) o2).intValue());
            }
        });
    }

    public static final void putLong(@NotNull final SharedPreferences receiver, @NotNull final String key, @Nullable Long value) {
        Intrinsics.checkNotNullParameter(receiver, "receiver$0");
        Intrinsics.checkNotNullParameter(key, "key");
        putPref(receiver, key, value, new Function2() {
            @NotNull
            public final Editor putInEditor(@NotNull Editor receiver, final long it) {
                Intrinsics.checkNotNullParameter(receiver, "receiver$0");
                Editor editor = receiver.putLong(key, it);
                Intrinsics.checkNotNullExpressionValue(editor, "putLong(key, it)");
                return editor;
            }

            @Override
            public Object invoke(Object o, Object o2) {
                // Number.longValue() unboxes the Long; this is reached only with a non-null value.
                return putInEditor((Editor) o, ((Number) o2).longValue());
            }
        });
    }

    public static final void putJson(@NotNull final SharedPreferences receiver, @NotNull final String key, @Nullable final Object value) {
        Intrinsics.checkNotNullParameter(receiver, "receiver$0");
        Intrinsics.checkNotNullParameter(key, "key");
        putPref(receiver, key, value, new Function2() {
            @NotNull
            public final Editor putInEditor(@NotNull Editor receiver, @NotNull Object it) {
                Intrinsics.checkNotNullParameter(receiver, "receiver$0");
                Intrinsics.checkNotNullParameter(it, "it");
                receiver.remove(key);
                // The value is stored as a JSON String, so it must be read back with getString
                // rather than a typed getter.
                String str = TaskerExtensions.toJson(it);
                Editor putString = receiver.putString(key,str);
                Intrinsics.checkNotNullExpressionValue(putString, "putString(key, it.json)");
                return putString;
            }

            @Override
            public Object invoke(Object o, Object o2) {
                return putInEditor((Editor) o, o2);
            }
        });
    }

    @Nullable
    public static final String getString(@NotNull Context receiver, @NotNull String key, @Nullable String defaultValue, @NotNull SharedPreferences state) {
        Intrinsics.checkNotNullParameter(receiver, "receiver$0");
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(state, "state");
        // Returns defaultValue when the key is absent; SharedPreferences throws ClassCastException
        // if the key holds something other than a String.
        return state.getString(key, defaultValue);
    }

    // Default-argument overload: bit 2 selects the default value, bit 4 the default preferences.
    public static String getString(@NotNull Context receiver, @NotNull String key, String defaultValue, SharedPreferences state, int flags, Object marker) {
        if ((flags & 2) != 0) {
            defaultValue = (String) null;
        }
        if ((flags & 4) != 0) {
            state = getPreferences(receiver);
            Intrinsics.checkNotNullExpressionValue(state, "preferences");
        }
        return getString(receiver, key, defaultValue, state);
    }

    public static final boolean getBoolean(@NotNull Context receiver, @NotNull String key, boolean defaultValue, @NotNull SharedPreferences state) {
        Intrinsics.checkNotNullParameter(receiver, "receiver$0");
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(state, "state");
        return state.getBoolean(key, defaultValue);
    }

    /**
     * Bit 2 of flags resets defaultValue to false and bit 4 puts getPreferences in place of state.
     * BooleanPreference passes 4, which keeps its own default.
     */
    public static boolean getBoolean(@NotNull Context receiver, @NotNull String key, boolean defaultValue, SharedPreferences state, int flags, Object marker) {
        if ((flags & 2) != 0) {
            defaultValue = false;
        }
        if ((flags & 4) != 0) {
            state = getPreferences(receiver);
            Intrinsics.checkNotNullExpressionValue(state, "preferences");
        }
        return getBoolean(receiver, key, defaultValue, state);
    }

    public static final int getInt(@NotNull Context receiver, @NotNull String key, int defaultValue, @NotNull SharedPreferences state) {
        Intrinsics.checkNotNullParameter(receiver, "receiver$0");
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(state, "state");
        return state.getInt(key, defaultValue);
    }

    /**
     * Bit 2 resets defaultValue to 0 and bit 4 selects getPreferences, so flags 6 reads the
     * default store with 0 as the fallback.
     */
    public static int getInt(@NotNull Context receiver, @NotNull String key, int defaultValue, SharedPreferences state, int flags, Object marker) {
        if ((flags & 2) != 0) {
            defaultValue = 0;
        }
        if ((flags & 4) != 0) {
            state = getPreferences(receiver);
            Intrinsics.checkNotNullExpressionValue(state, "preferences");
        }
        return getInt(receiver, key, defaultValue, state);
    }

    /**
     * Only a form taking an explicit store exists here; an absent key yields defaultValue.
     */
    public static final long getLong(@NotNull Context receiver, @NotNull String key, long defaultValue, @NotNull SharedPreferences state) {
        Intrinsics.checkNotNullParameter(receiver, "receiver$0");
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(state, "state");
        return state.getLong(key, defaultValue);
    }

    /**
     * A tip counts as shown when the flag stored under key.getValue() in getPreferencesState is
     * true; a missing flag means it has not been shown.
     */
    public static final boolean isTipShown(@NotNull Context receiver, @NotNull Text key) {
        Intrinsics.checkNotNullParameter(receiver, "receiver$0");
        Intrinsics.checkNotNullParameter(key, "key");
        String prefKey = key.getValue();
        SharedPreferences preferencesState = getPreferencesState(receiver);
        Intrinsics.checkNotNullExpressionValue(preferencesState, "preferencesState");
        return getBoolean(receiver, prefKey, false, preferencesState);
    }

    /**
     * Decides at call time. A shown tip returns getterIfDone() and skips block entirely; otherwise
     * block() is invoked at once and its Single is returned with a success hook attached.
     */
    @NotNull
    public static final <T> Single<T> runTipOnce(@NotNull final Context receiver, @NotNull Text tipKey, @NotNull kotlin.jvm.functions.Function0<? extends Single<T>> getterIfDone, @NotNull final kotlin.jvm.functions.Function1<? super T, Boolean> isDone, @NotNull kotlin.jvm.functions.Function0<? extends Single<T>> block) {
        Intrinsics.checkNotNullParameter(receiver, "receiver$0");
        Intrinsics.checkNotNullParameter(tipKey, "tipKey");
        Intrinsics.checkNotNullParameter(getterIfDone, "getterIfDone");
        Intrinsics.checkNotNullParameter(isDone, "isDone");
        Intrinsics.checkNotNullParameter(block, "block");
        final String key = tipKey.getValue();
        if (isTipShown(receiver, tipKey)) return (Single<T>) getterIfDone.invoke();
        Single<T> doOnSuccess = (Single) block.invoke().doOnSuccess(new io.reactivex.functions.Consumer<T>() {
            @Override
            public final void accept(T it) {
                // The flag is written only when isDone accepts the emitted value. An error, or a
                // value isDone rejects, leaves the tip unshown, so block runs again on the next
                // call.
                if (!isDone.invoke(it)) return;
                Context context = receiver;
                SharedPreferences preferencesState = getPreferencesState(receiver);
                Intrinsics.checkNotNullExpressionValue(preferencesState, "preferencesState");
                setBoolean(context, key, true, preferencesState);
            }
        });
        Intrinsics.checkNotNullExpressionValue(doOnSuccess, "block().doOnSuccess {\n  …, preferencesState)\n    }");
        return doOnSuccess;
    }

    /**
     * Marks the tip shown without any condition; after this, runTipOnce returns getterIfDone() for
     * the same key.
     */
    public static final void setTipShown(@NotNull Context receiver, @NotNull Text tipKey) {
        Intrinsics.checkNotNullParameter(receiver, "receiver$0");
        Intrinsics.checkNotNullParameter(tipKey, "tipKey");
        String prefKey = tipKey.getValue();
        SharedPreferences preferencesState = getPreferencesState(receiver);
        Intrinsics.checkNotNullExpressionValue(preferencesState, "preferencesState");
        setBoolean(receiver, prefKey, true, preferencesState);
    }
}
