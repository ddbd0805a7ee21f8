package com.fenvolia.taskerm.preference;

import a.a.l_2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import b.f.a.c_2;
import b.f.b.k;

import com.fenvolia.taskerm.util.TaskerExtensions;
import com.fenvolia.taskerm.util.Text;

import net.ixletro.android.taskerm.AppUtil;
import net.ixletro.android.taskerm.Constants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PreferenceUtils {
    public static final String TASKER_PREFS_NAME = Constants.actionPreffy;
    public static final String STATE_PREFS_NAME = Constants.actionStatey;

    @NotNull
    public static final SharedPreferences getPreferencesState(@NotNull Context receiver) {
        k.b(receiver, "receiver$0");
        return AppUtil.getPreferencesState(receiver);
    }

    @NotNull
    public static final SharedPreferences getTaskerPreferences(@NotNull Context receiver) {
        k.b(receiver, "receiver$0");
        SharedPreferences preferences = receiver.getSharedPreferences(TASKER_PREFS_NAME, 0);
        return preferences;
    }

    @NotNull
    public static final SharedPreferences getSecurePreferences(@NotNull Context receiver) {
        k.b(receiver, "receiver$0");
        return AppUtil.getSecurePreferences(receiver);
    }

    @NotNull
    public static final SharedPreferences getStatePreferences(@NotNull Context receiver) {
        k.b(receiver, "receiver$0");
        SharedPreferences preferences = receiver.getSharedPreferences(STATE_PREFS_NAME, 0);
        return preferences;
    }

    @NotNull
    public static final SharedPreferences getPreferences(@NotNull Context receiver) {
        k.b(receiver, "receiver$0");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(receiver);
        return preferences;
    }

    // A null value removes the key; otherwise onNotNull writes it.
    private static <T> void putPref(SharedPreferences preferences, String name, @Nullable T t, c_2<? super Editor, ? super T, ? extends Editor> onNotNull) {
        Editor editor = preferences.edit();
        if(t == null) {
            editor.remove(name);
        } else {
            k.a(editor, "editor");
            onNotNull.invoke(editor, t);
        }
        // commit blocks the calling thread until the write is stored; avoid calling this on the
        // main thread in hot paths.
        editor.commit();
    }

    public static final void setString(@NotNull Context receiver, @NotNull final String key, @Nullable String value, @NotNull SharedPreferences state) {
        k.b(receiver, "receiver$0");
        k.b(key, "key");
        k.b(state, "state");
        putString2(state, key, value);
    }

    // Default-argument overload: bit 4 of flags selects the default preferences.
    public static void setString(@NotNull Context receiver, @NotNull String key, @Nullable String value, SharedPreferences state, int flags, Object marker) {
        if ((flags & 4) != 0) {
            state = getPreferences(receiver);
            k.a(state, "preferences");
        }
        setString(receiver, key, value, state);
    }

    public static final void setBoolean(@NotNull Context receiver, @NotNull final String key, @Nullable Boolean value, @NotNull SharedPreferences state) {
        k.b(receiver, "receiver$0");
        k.b(key, "key");
        k.b(state, "state");
        putBoolean2(state, key, value);
    }

    public static void setBoolean(@NotNull Context receiver, @NotNull String key, @Nullable Boolean value, SharedPreferences state, int flags, Object marker) {
        if ((flags & 4) != 0) {
            state = getPreferences(receiver);
            k.a(state, "preferences");
        }
        setBoolean(receiver, key, value, state);
    }

    public static final void setInt(@NotNull Context receiver, @NotNull final String key, @Nullable Integer value, @NotNull SharedPreferences state) {
        k.b(receiver, "receiver$0");
        k.b(key, "key");
        k.b(state, "state");
        putInt2(state, key, value);
    }

    public static void setInt(@NotNull Context receiver, @NotNull String key, @Nullable Integer value, SharedPreferences state, int flags, Object marker) {
        if ((flags & 4) != 0) {
            state = getPreferences(receiver);
            k.a(state, "preferences");
        }
        setInt(receiver, key, value, state);
    }

    public static final void setLong(@NotNull Context receiver, @NotNull final String key, @Nullable Long value, @NotNull SharedPreferences state) {
        k.b(receiver, "receiver$0");
        k.b(key, "key");
        k.b(state, "state");
        putLong2(state, key, value);
    }

    public static final void setJson(@NotNull Context receiver, @NotNull final String key, @Nullable final Object value, @NotNull SharedPreferences state) {
        k.b(receiver, "receiver$0");
        k.b(key, "key");
        k.b(state, "state");
        putJson(state, key, value);
    }

    public static void setJson(@NotNull Context receiver, @NotNull String key, @Nullable Object value, SharedPreferences state, int flags, Object marker) {
        if ((flags & 4) != 0) {
            state = getPreferences(receiver);
            k.a(state, "preferences");
        }
        setJson(receiver, key, value, state);
    }

    /**
     * A null value deletes the key instead of storing null.
     */
    public static final void putString2(@NotNull final SharedPreferences receiver, @NotNull final String key, @Nullable String value) {
        k.b(receiver, "receiver$0");
        k.b(key, "key");
        putPref(receiver, key, value, new c_2() {
            @NotNull
            public final Editor putInEditor(@NotNull Editor receiver, @NotNull String it) {
                k.b(receiver, "receiver$0");
                k.b(it, "it");
                Editor editor = receiver.putString(key, it);
                k.a(editor, "putString(key, it)");
                return editor;
            }

            @Override
            public Object invoke(Object o, Object o2) {
                return putInEditor((Editor) o, (String)o2);
            }
        });
    }

    public static final void putBoolean2(@NotNull final SharedPreferences receiver, @NotNull final String key, @Nullable Boolean value) {
        k.b(receiver, "receiver$0");
        k.b(key, "key");
        putPref(receiver, key, value, new c_2() {
            @NotNull
            public final Editor putInEditor(@NotNull Editor receiver, boolean it) {
                k.b(receiver, "receiver$0");
                Editor editor = receiver.putBoolean(key, it);
                k.a(editor, "putBoolean(key, it)");
                return editor;
            }

            @Override
            public Object invoke(Object o, Object o2) {
                return putInEditor((Editor) o, (Boolean)o2);
            }
        });
    }

    public static final void putInt2(@NotNull final SharedPreferences receiver, @NotNull final String key, @Nullable Integer value) {
        k.b(receiver, "receiver$0");
        k.b(key, "key");
        putPref(receiver, key, value, new c_2() {
            @NotNull
            public final Editor putInEditor(@NotNull Editor receiver, int it) {
                k.b(receiver, "receiver$0");
                Editor editor = receiver.putInt(key, it);
                k.a(editor, "putInt(key, it)");
                return editor;
            }

            @Override
            public Object invoke(Object o, Object o2) {
                return putInEditor((Editor) o, ((Number) o2).intValue());
            }
        });
    }

    public static final void putLong2(@NotNull final SharedPreferences receiver, @NotNull final String key, @Nullable Long value) {
        k.b(receiver, "receiver$0");
        k.b(key, "key");
        putPref(receiver, key, value, new c_2() {
            @NotNull
            public final Editor putInEditor(@NotNull Editor receiver, final long it) {
                k.b(receiver, "receiver$0");
                Editor editor = receiver.putLong(key, it);
                k.a(editor, "putLong(key, it)");
                return editor;
            }

            @Override
            public Object invoke(Object o, Object o2) {
                return putInEditor((Editor) o, ((Number) o2).longValue());
            }
        });
    }

    public static final void putJson(@NotNull final SharedPreferences receiver, @NotNull final String key, @Nullable final Object value) {
        k.b(receiver, "receiver$0");
        k.b(key, "key");
        putPref(receiver, key, value, new c_2() {
            @NotNull
            public final Editor putInEditor(@NotNull Editor receiver, @NotNull Object it) {
                k.b(receiver, "receiver$0");
                k.b(it, "it");
                // Removes the key first, so a value of another type stored under the same key is
                // replaced by the JSON string.
                receiver.remove(key);
                // The object is stored as its JSON text.
                String str = TaskerExtensions.toJson(it);
                Editor putString = receiver.putString(key,str);
                k.a(putString, "putString(key, it.json)");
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
        k.b(receiver, "receiver$0");
        k.b(key, "key");
        k.b(state, "state");
        return state.getString(key, defaultValue);
    }

    // Default-argument overload: bit 2 selects the default value, bit 4 the default preferences.
    public static String getString(@NotNull Context receiver, @NotNull String key, String defaultValue, SharedPreferences state, int flags, Object marker) {
        // Bit 2 forces a null default, and bit 4 replaces state with the default preferences.
        if ((flags & 2) != 0) {
            defaultValue = (String) null;
        }
        if ((flags & 4) != 0) {
            state = getPreferences(receiver);
            k.a(state, "preferences");
        }
        return getString(receiver, key, defaultValue, state);
    }

    public static final boolean getBoolean(@NotNull Context receiver, @NotNull String key, boolean defaultValue, @NotNull SharedPreferences state) {
        k.b(receiver, "receiver$0");
        k.b(key, "key");
        k.b(state, "state");
        return state.getBoolean(key, defaultValue);
    }

    public static boolean getBoolean(@NotNull Context receiver, @NotNull String key, boolean defaultValue, SharedPreferences state, int flags, Object marker) {
        // Bit 2 resets the default to false.
        if ((flags & 2) != 0) {
            defaultValue = false;
        }
        if ((flags & 4) != 0) {
            state = getPreferences(receiver);
            k.a(state, "preferences");
        }
        return getBoolean(receiver, key, defaultValue, state);
    }

    public static final int getInt(@NotNull Context receiver, @NotNull String key, int defaultValue, @NotNull SharedPreferences state) {
        k.b(receiver, "receiver$0");
        k.b(key, "key");
        k.b(state, "state");
        return state.getInt(key, defaultValue);
    }

    public static int getInt(@NotNull Context receiver, @NotNull String key, int defaultValue, SharedPreferences state, int flags, Object marker) {
        // Bit 2 resets the default to 0.
        if ((flags & 2) != 0) {
            defaultValue = 0;
        }
        if ((flags & 4) != 0) {
            state = getPreferences(receiver);
            k.a(state, "preferences");
        }
        return getInt(receiver, key, defaultValue, state);
    }

    public static final long getLong(@NotNull Context receiver, @NotNull String key, long defaultValue, @NotNull SharedPreferences state) {
        k.b(receiver, "receiver$0");
        k.b(key, "key");
        k.b(state, "state");
        return state.getLong(key, defaultValue);
    }

    public static final boolean isTipShown(@NotNull Context receiver, @NotNull Text key) {
        k.b(receiver, "receiver$0");
        k.b(key, "key");
        String prefKey = key.getKey();
        SharedPreferences preferencesState = getPreferencesState(receiver);
        k.a(preferencesState, "preferencesState");
        // A key that was never written counts as not shown.
        return getBoolean(receiver, prefKey, false, preferencesState);
    }

    @NotNull
    public static final <T> l_2<T> runTipOnce(@NotNull final Context receiver, @NotNull Text tipKey, @NotNull b.f.a.a_2<? extends l_2<T>> getterIfDone, @NotNull final b.f.a.b_2<? super T, Boolean> isDone, @NotNull b.f.a.a_2<? extends l_2<T>> block) {
        k.b(receiver, "receiver$0");
        k.b(tipKey, "tipKey");
        k.b(getterIfDone, "getterIfDone");
        k.b(isDone, "isDone");
        k.b(block, "block");
        final String key = tipKey.getKey();
        // The shown flag lives in the state preferences, not the default ones.
        if (isTipShown(receiver, tipKey)) return (l_2<T>) getterIfDone.invoke();
        l_2<T> doOnSuccess = (l_2) block.invoke().b(new a.a.d.e_2<T>() {
            @Override
            public final void accept(T it) {
                if (!isDone.invoke(it)) return;
                Context context = receiver;
                SharedPreferences preferencesState = getPreferencesState(receiver);
                k.a(preferencesState, "preferencesState");
                setBoolean(context, key, true, preferencesState);
            }
        });
        k.a(doOnSuccess, "block().doOnSuccess {\n  …, preferencesState)\n    }");
        return doOnSuccess;
    }

    public static final void setTipShown(@NotNull Context receiver, @NotNull Text tipKey) {
        k.b(receiver, "receiver$0");
        k.b(tipKey, "tipKey");
        String prefKey = tipKey.getKey();
        SharedPreferences preferencesState = getPreferencesState(receiver);
        k.a(preferencesState, "preferencesState");
        setBoolean(receiver, prefKey, true, preferencesState);
    }
}
