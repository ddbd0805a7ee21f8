/*
 * Turns the next matching file event on a file or directory into an RxJava Single of the affected
 * File. awaitFile installs a fresh SingleSubject, registers the watcher and arranges for it to
 * stop watching when the Single ends or is disposed. onEvent, called from PathObserverList's
 * delivery loop, completes that subject.
 */
package com.fenvolia.taskerm.util;

import io.reactivex.Single;

import java.io.File;

public final class FileEventWaiter extends BaseFileWatcher {
    private final File file;
    private io.reactivex.subjects.SingleSubject<File> subject;

    public FileEventWaiter(File file, int flags) {
        super("FileEventWaiter", absolutePathOf(file), flags);
        this.file = file;
    }

    private static String absolutePathOf(File file) {
        return file.getAbsolutePath();
    }

    @Override
    public void onEvent(int event, String fileName) {
        CharSequence name = (CharSequence) fileName;
        // Events without a file name are dropped, so the Single keeps waiting.
        if ((name != null && name.length() != 0 ? 0 : 1) != 0) {
            return;
        }
        // isFile() is checked at event time; for a watched directory the event name is resolved
        // against it, so directory /sdcard/x and name a.txt give /sdcard/x/a.txt.
        File fileToDeliver = this.file.isFile() ? this.file : new File(file, fileName);
        io.reactivex.subjects.SingleSubject<File> currentSubject = this.subject;
        if (currentSubject != null) {
            // A SingleSubject keeps only its first success, so later events leave the result
            // unchanged.
            currentSubject.onSuccess(fileToDeliver);
        }
    }

    public final Single<File> awaitFile() {
        io.reactivex.subjects.SingleSubject<File> result = io.reactivex.subjects.SingleSubject.create();
        // The subject is stored before startWatching, so an event that arrives at once already
        // finds it.
        subject = result;
        this.startWatching();
        return result.doFinally((io.reactivex.functions.Action) new io.reactivex.functions.Action() {
            @Override
            public final void run() {
                // Runs when the Single succeeds, fails or is disposed, which unregisters the
                // watcher in each of these cases.
                FileEventWaiter.this.stopWatching();
            }
        });
    }
}
