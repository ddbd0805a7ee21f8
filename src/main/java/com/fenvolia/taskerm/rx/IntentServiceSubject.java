/*
 * Turns intents delivered to an IntentService into subject items: a subclass extracts a list from
 * each Intent, and each item is posted in list order to the subclass's SubjectEmitter.
 */
package com.fenvolia.taskerm.rx;

import android.app.IntentService;
import android.content.Intent;

import java.util.List;

abstract public class IntentServiceSubject<T> extends IntentService {
    public IntentServiceSubject(String name) {
        super(name);

    }

    protected abstract List<T> extractItems(Intent intent);

    protected abstract SubjectEmitter<T> getSubject();

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent, or a null item list, ends handling with nothing posted.
        if (intent == null) return;
        List<T> items = extractItems(intent);
        if(items == null)return;
        for (T item : items) {
            getSubject().post(item);
        }

    }


}
