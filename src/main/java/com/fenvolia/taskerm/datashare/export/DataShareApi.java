/*
 * A Retrofit interface to the data share service, with a companion of helpers; each endpoint
 * returns an RxJava Single. createClient builds the client through ApiFactory. getDataShareType
 * and isImportUrl sort URLs into task, profile or project through TaskerDataStore.
 * createShareRequest wraps such a URL into a RequestAddDataShare for addDataShare. fetchShare
 * parses a share link and calls getDataShareData on the calling thread. It then checks that the
 * returned data is itself an import URL.
 */
package com.fenvolia.taskerm.datashare.export;

import io.reactivex.Single;

import android.content.Context;
import android.net.Uri;

import kotlin.collections.CollectionsKt;

import com.fenvolia.taskerm.retrofit.ApiFactory;
import com.fenvolia.taskerm.util.TextUtils2;
import com.fenvolia.taskerservercommon.datashare.DataShareData;
import com.fenvolia.taskerservercommon.datashare.DataShareInfo;
import com.fenvolia.taskerservercommon.datashare.DataShareType;
import com.fenvolia.taskerservercommon.datashare.RequestAddDataShare;
import com.fenvolia.taskerservercommon.response.ResponseAddDataShares;
import com.fenvolia.taskerservercommon.response.ResponseDataShareData;
import com.fenvolia.taskerservercommon.response.ResponseDataShareStats;

import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import java.util.List;

import net.ixletro.android.taskerm.TaskerDataStore;

public interface DataShareApi {
    /**
     * Gives Java callers a single shared Companion instance through the interface.
     */
    Companion COMPANION = Companion.INSTANCE;

    @POST(value = "shares")
    Single<ResponseAddDataShares> addDataShare(@retrofit2.http.Body RequestAddDataShare request);

    /**
     * With encoded = true, Retrofit inserts the path values without URL-encoding them, so they
     * must already be safe for use in a path.
     */
    @retrofit2.http.GET(value = "sharedata/{encryptedUserAccount}/{shareId}")
    Single<ResponseDataShareData> getDataShareData(@Path(value = "shareId", encoded = true) String shareId,
            @Path(value = "encryptedUserAccount", encoded = true) String encryptedUserAccount,
            @Query(value = "countDownload") Boolean countDownload);

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null countViews or
     * countDownload is not sent at all.
     */
    @POST(value = "sharestats/{encryptedUserAccount}/{shareId}")
    Single<ResponseDataShareStats> updateDataShareStats(@Path(value = "shareId", encoded = true) String shareId,
            @Path(value = "encryptedUserAccount", encoded = true) String encryptedUserAccount,
            @Query(value = "countViews") Boolean countViews, @Query(value = "countDownload") Boolean countDownload);

    final class Companion {
        static final Companion INSTANCE = new Companion();

        private Companion() {}

        public final DataShareApi createClient(Context context) {
            return ApiFactory.createApi(context, DataShareApi.class, "datashare", true);
        }

        public final boolean isTaskUrl(String url) {
            return TaskerDataStore.isTaskUrl(url);
        }

        public final boolean isProfileUrl(String url) {
            return TaskerDataStore.isProfileUrl(url);
        }

        public final boolean isProjectUrl(String url) {
            return TaskerDataStore.isProjectUrl(url);
        }

        /**
         * Checks task, then profile, then project, and the first match wins. A URL that matches
         * none of them throws.
         */
        public final DataShareType getDataShareType(String url) {
            DataShareType type;
            if (isTaskUrl(url)) {
                type = DataShareType.Task;
            } else if (isProfileUrl(url)) {
                type = DataShareType.Profile;
            } else {
                if (!isProjectUrl(url)) {
                    throw new RuntimeException("Invalid Import URL type");
                }
                type = DataShareType.Project;
            }
            return type;
        }

        public final boolean isImportUrl(String url) {
            // True exactly when getDataShareType would return instead of throwing; the order of
            // the checks does not matter for a boolean.
            return isTaskUrl(url) || isProjectUrl(url) || isProfileUrl(url);
        }

        /**
         * Throws through getDataShareType when importableData is not an import URL. The share id
         * is the type's string form, a colon and the name. A non-null ss array becomes a HashSet,
         * so duplicate entries collapse into one.
         */
        public final RequestAddDataShare createShareRequest(String importableName, String description,
                String importableData, Boolean b1, String[] ss) {
            DataShareType type = getDataShareType(importableData);
            RequestAddDataShare share;
            share = new RequestAddDataShare(type + ":" + importableName,
                    new DataShareInfo(importableName, type, importableName, description, null, 16, null),
                    new DataShareData(importableName, importableData, null, 4, null), null, b1,
                    ss != null ? kotlin.collections.ArraysKt.toHashSet(ss) : null, 8, null);
            return share;
        }

        // Returns null when the uri is not a share link; the host holds the user and the first path segment the share id.
        public final ShareLinkParams fetchShare(Context context, String shareUri, boolean countDownload,
                DataShareApi client) {
            // Non-share URLs return null here before any parsing or network call.
            if (!TaskerDataStore.isDataShareUrl(shareUri)) {
                return null;
            }
            Uri uri = Uri.parse(shareUri);
            String host = uri.getHost();
            // The host carries the user part; a null from toSharePart aborts with "No user".
            String user = TextUtils2.toSharePart(host);
            if (user == null) {
                throw new RuntimeException("No user");
            }
            List<String> pathSegments = uri.getPathSegments();
            String firstSegment = CollectionsKt.getOrNull(pathSegments, 0);
            if (firstSegment != null) {
                String shareId = TextUtils2.toSharePart(firstSegment);
                if (shareId != null) {
                    // blockingGet waits on the calling thread until the service answers, and
                    // rethrows any error from the Single.
                    String shareData = ((ResponseDataShareData) client
                            .getDataShareData(shareId, user, Boolean.valueOf(countDownload)).blockingGet()).getShareData();
                    // The stored share data must be a task, profile or project URL, otherwise the
                    // link is rejected.
                    if (!isImportUrl(shareData)) {
                        throw new RuntimeException("Is not valid share link");
                    }
                    return new ShareLinkParams(user, shareId, shareData);
                }
            }
            // Reached when the URI has no path segment or when toSharePart rejects the first
            // segment.
            throw new RuntimeException("No shareId");
        }
    }
}
