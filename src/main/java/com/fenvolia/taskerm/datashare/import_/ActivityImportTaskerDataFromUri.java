/*
 * Gives the base import activity its Single from TaskerDataImporter.importFromShareLink, passing
 * this activity as the argument.
 */
package com.fenvolia.taskerm.datashare.import_;

import io.reactivex.Single;

import com.fenvolia.taskerm.datashare.export.TaskerDataImporter;
import com.fenvolia.taskerm.util.Result;

public final class ActivityImportTaskerDataFromUri extends ActivityImportTaskerDataBase {
    @Override
    public Single<Result> createImportObservable() {
        return TaskerDataImporter.importFromShareLink(ActivityImportTaskerDataFromUri.this);
    }
}
