package com.fenvolia.taskerm.helper.edit

import android.text.TextWatcher

/**
 * A text watcher for the argument field with the given id.
 */
class TextWatcherEntry(val id: Int, val watcher: TextWatcher)
