/*
 * Declares Retrofit endpoints for the Drive v3 files API. The Helper singleton adds sign-in,
 * token, upload and download calls around them. Scope choice follows one stored setting,
 * ContextUtils.isGoogleDriveFullAccess, which picks either the full-drive scope or the narrower
 * file and app-folder scopes. The API client, access tokens and signInWithFullAccessCheck all use
 * that setting. signInWithFullAccessCheck can turn the setting on after asking the user and then
 * signs in again, so later tokens carry the wider scope. Uploads and downloads go through the
 * project's own HTTP request classes instead of Retrofit, each with a token Single from
 * getAccessToken.
 */
package com.fenvolia.taskerm.google.drive;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.dialog.DialogMessage;
import com.fenvolia.taskerm.google.GoogleApiFactory;
import com.fenvolia.taskerm.google.drive.io.DriveCreationOptions;
import com.fenvolia.taskerm.google.drive.io.DriveMetadataV2;
import com.fenvolia.taskerm.google.drive.io.DriveMetadataV3;
import com.fenvolia.taskerm.google.drive.io.DriveMetadatasV3;
import com.fenvolia.taskerm.google.drive.io.DrivePermissionsV3Create;
import com.fenvolia.taskerm.google.drive.io.DrivePermissionsV3CreateResponse;
import com.fenvolia.taskerm.google.drive.io.ErrorPayloadGoogleDrive;
import com.fenvolia.taskerm.net.HttpRequest;
import com.fenvolia.taskerm.net.ContentPostRequest;
import com.fenvolia.taskerm.net.HttpRequest2;
import com.fenvolia.taskerm.net.MultipartRequest;
import com.fenvolia.taskerm.net.NetUtil;
import com.fenvolia.taskerm.net.UploadContent;
import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.signin.GoogleSignInConfig;
import com.fenvolia.taskerm.signin.GoogleSignInHelper;
import com.fenvolia.taskerm.util.ContextUtils;
import com.fenvolia.taskerm.util.SimpleProgressReporter;
import com.fenvolia.taskerm.util.TimedProgressReporter;

import io.reactivex.Single;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import net.ixletro.android.taskerm.R;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface DriveApi {
    /**
     * Exposes the Helper singleton as an interface constant, so callers reach it through
     * DriveApi.helper.
     */
    Helper helper = Helper.INSTANCE;

    public static final class DefaultImpls {

        @GET(value = "files?fields=files(id%2Ckind%2Cname%2CmimeType%2Csize%2Cmd5Checksum%2CmodifiedTime)")
        public static Single list$default(DriveApi driveApi, String query, String spaces, int pageSize, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: list");
            }
            return driveApi.list(query, spaces, (mask & 4) != 0 ? 1000 : pageSize);
        }
    }

    /**
     * sendNotificationEmail travels as a query parameter, and the permission itself is the JSON
     * body.
     */
    @POST(value = "files/{fileId}/permissions")
    Single<DrivePermissionsV3CreateResponse> createPermission(@Path(value = "fileId") String fileId, @Query(value = "sendNotificationEmail") boolean sendNotificationEmail, @Body DrivePermissionsV3Create drivePermissionsV3Create);

    @POST(value = "files")
    Single<DriveMetadataV3> create(@Body DriveCreationOptions driveCreationOptions);

    /**
     * PATCH updates the metadata of fileId using whatever DriveCreationOptions serializes.
     */
    @PATCH(value = "files/{fileId}")
    Single<DriveMetadataV3> update(@Path(value = "fileId") String fileId, @Body DriveCreationOptions driveCreationOptions);

    /**
     * The fields parameter limits each listed file to id, kind, name, mimeType, size, md5Checksum
     * and modifiedTime; %2C is a URL-encoded comma.
     */
    @GET(value = "files?fields=files(id%2Ckind%2Cname%2CmimeType%2Csize%2Cmd5Checksum%2CmodifiedTime)")
    Single<DriveMetadatasV3> list(@Query(value = "q") String query, @Query(value = "spaces") String spaces, @Query(value = "pageSize") int pageSize);

    /**
     * Same field selection as list, applied to the single file fileId.
     */
    @GET(value = "files/{fileId}?fields=id%2Ckind%2Cname%2CmimeType%2Csize%2Cmd5Checksum%2CmodifiedTime")
    Single<DriveMetadataV3> get(@Path(value = "fileId") String fileId);

    final class Helper {
        static final Helper INSTANCE = new Helper();

        private Helper() {
        }

        /**
         * Static pass-throughs that let the local FullAccessSignIn class call Helper's private
         * scope getters.
         */
        public static final String[] access$getFullScopes(Helper companion) {
            return companion.getFullScopes();
        }

        public static final String[] access$getScopes(Helper companion, Context context) {
            return companion.getScopes(context);
        }

        /**
         * Reads the stored preference on every call, so a change made by setGoogleDriveFullAccess
         * applies to the next client or token.
         */
        private final String[] getScopes(Context context) {
            return ContextUtils.isGoogleDriveFullAccess(context) ? this.getFullScopes() : this.getLimitedScopes();
        }

        private final String[] getLimitedScopes() {
            return new String[]{"https://www.googleapis.com/auth/drive.file",
                    "https://www.googleapis.com/auth/drive.appfolder"};
        }

        private final String[] getFullScopes() {
            return new String[]{"https://www.googleapis.com/auth/drive"};
        }

        private final GoogleSignInConfig createSignInConfig(Context context, String[] scopes, String account) {
            // The Context argument is unused here. The other sign-in settings are left at their
            // defaults: no account name, no e-mail request, no silent sign-in.
            return new GoogleSignInConfig("Google Drive", null, false, scopes, account, false);
        }

        static GoogleSignInConfig createSignInConfig$default(Helper companion, Context context, String[] scopes,
                String account, int mask, Object marker) {
            // Mask bit 4 replaces account with null. The FullAccessSignIn call passes 4, so that
            // sign-in is not tied to any account.
            return companion.createSignInConfig(context, scopes, (mask & 4) != 0 ? (String) null : account);
        }

        /**
         * Uses the fullAccess argument rather than the stored setting. prompt is inverted before
         * it reaches signInAndGetAccount.
         */
        public final Single<GoogleSignInAccount> signIn(Context context, boolean fullAccess, boolean prompt, String account) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            String[] scopes = fullAccess ? this.getFullScopes() : this.getLimitedScopes();
            return GoogleSignInHelper.Companion.signInAndGetAccount(context, !prompt, createSignInConfig(context, scopes, account));
        }

        public static Single signInInteractive(Helper companion, Activity activity, boolean prompt,
                int mask, Object marker) {
            // Mask bit 2 defaults prompt to false.
            return companion.signInWithFullAccessCheck(activity, (mask & 2) != 0 ? false : prompt);
        }

        public final Single<GoogleSignInAccount> signInWithFullAccessCheck(Activity activity, boolean prompt) {
            Intrinsics.checkParameterIsNotNull(activity, "context");
            // Signs in and, if full Drive access is missing, asks the user whether to grant it
            final class FullAccessSignIn extends Lambda implements Function0 {
                @Override
                public Object invoke() {
                    return getAccount();
                }

                public final GoogleSignInAccount getAccount() {
                    // Each step blocks with blockingGet inside the function given to
                    // resultInBackground, so the steps run strictly in order: sign in, check the
                    // full scope, maybe ask the user, maybe sign in again.
                    GoogleSignInAccount account = (GoogleSignInAccount) GoogleSignInHelper.Companion.signInAndGetAccount((Context) activity,
                            !prompt, Helper.createSignInConfig$default(Helper.this, (Context) activity,
                                    Helper.access$getScopes(Helper.this, (Context) activity), null, 4, null))
                            .blockingGet();
                    Intrinsics.checkExpressionValueIsNotNull(account, "account");
                    String email = account.getEmail();
                    // Without an email the permission check cannot run, so the account is returned
                    // as it is.
                    if (email != null) {
                        Intrinsics.checkExpressionValueIsNotNull(email, "account.email ?: return@\u2026esultInBackground account");
                        Boolean signedInFull = (Boolean) GoogleSignInHelper.Companion.hasPermissions((Context) activity,
                                email, Helper.access$getFullScopes(Helper.this)).blockingGet();
                        Intrinsics.checkExpressionValueIsNotNull(signedInFull, "signedInFull");
                        // If the full scope is already granted, the account is returned and no
                        // dialog is shown.
                        if (signedInFull) {
                            return account;
                        }
                        // A negative answer returns the current account and leaves the stored
                        // setting unchanged.
                        if (!((DialogMessage) DialogFactory.showOkCancelDialog(activity,
                                R.string.warning_dialog_title,
                                R.string.tip_google_drive_full_access).blockingGet())
                                .isPositive()) {
                            return account;
                        }
                        // The setting is saved before the recursive call, so getScopes then
                        // requests the full scope. Because prompt is true there, the first
                        // argument to signInAndGetAccount becomes false. If the full scope is
                        // still missing after that sign-in, the dialog appears again.
                        ContextUtils.setGoogleDriveFullAccess((Context) activity, true);
                        return (GoogleSignInAccount) Helper.this.signInWithFullAccessCheck(activity, true).blockingGet();
                    }
                    return account;
                }

                FullAccessSignIn() {
                    super(0);
                }
            }
            return RxUtils.resultInBackground((Function0) new FullAccessSignIn());
        }

        /**
         * Client scopes follow the stored setting, and the base URL passes through
         * NetUtil.serverUrl first.
         */
        public final DriveApi getApi(Context context, String account) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(account, "account");
            return GoogleApiFactory.createApi(context, DriveApi.class, NetUtil.serverUrl("https://www.googleapis.com/drive/v3/"),
                    account, this.getScopes(context));
        }

        public final Single<DriveMetadataV3> uploadNew(Context context, String account, UploadContent content,
                DriveCreationOptions options, SimpleProgressReporter progressReporter) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(account, "account");
            Intrinsics.checkParameterIsNotNull(content, "content");
            Intrinsics.checkParameterIsNotNull(options, "options");
            Intrinsics.checkParameterIsNotNull(progressReporter, "progressReporter");
            // Sends a multipart POST to the v3 upload endpoint, creating a file from content with
            // options as its metadata. The token is passed as a Single rather than as a string.
            return new MultipartRequest(new ContentPostRequest<>(content,
                    options, NetUtil.serverUrl("https://www.googleapis.com/upload/drive/v3/files?uploadType=multipart"), "POST",
                    DriveMetadataV3.class, ErrorPayloadGoogleDrive.class, this.getAccessToken(context, account),
                    progressReporter, null, 256)).doHttp(null);
        }

        public final Single<DriveMetadataV2> updateExisting(Context context, String account, String existingFileId,
                UploadContent content, DriveCreationOptions options, SimpleProgressReporter progressReporter) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(account, "account");
            Intrinsics.checkParameterIsNotNull(existingFileId, "existingFileId");
            Intrinsics.checkParameterIsNotNull(content, "content");
            Intrinsics.checkParameterIsNotNull(options, "options");
            Intrinsics.checkParameterIsNotNull(progressReporter, "progressReporter");
            // Unlike uploadNew, an update uses the v2 upload endpoint with PUT and parses a
            // DriveMetadataV2. For example, id abc gives
            // .../upload/drive/v2/files/abc?uploadType=multipart.
            String url = NetUtil.serverUrl("https://www.googleapis.com/upload/drive/v2/files/" + existingFileId + "?uploadType=multipart");
            Class resultClass = DriveMetadataV2.class;
            Class errorClass = ErrorPayloadGoogleDrive.class;
            Single accessToken = this.getAccessToken(context, account);
            ContentPostRequest uploadArgs = new ContentPostRequest<>(content, options, url, "PUT", resultClass, errorClass, accessToken,
                    progressReporter, null, 256);
            return new MultipartRequest(uploadArgs).doHttp(null);
        }

        public final Single<String> getAccessToken(Context context, String account) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(account, "account");
            // The scopes follow the stored setting, so a token taken before the setting was turned
            // on lacks the full scope.
            return GoogleSignInHelper.Companion.getToken(context, account, true, this.getScopes(context));
        }

        public final <T> Single<T> download(Context context, String account, Class<T> resultClass, String fileId,
                TimedProgressReporter progressReporter, T defaultResult) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(account, "account");
            Intrinsics.checkParameterIsNotNull(resultClass, "resultClass");
            Intrinsics.checkParameterIsNotNull(fileId, "fileId");
            Intrinsics.checkParameterIsNotNull(progressReporter, "progressReporter");
            // alt=media makes Drive return the file content instead of its metadata. That content
            // is parsed into resultClass, and defaultResult is handed to the request.
            String url = NetUtil.serverUrl("https://www.googleapis.com/drive/v3/files/" + fileId + "?alt=media");
            Class errorClass = ErrorPayloadGoogleDrive.class;
            Single accessToken = this.getAccessToken(context, account);
            HttpRequest requestArgs = new HttpRequest(url, "GET", resultClass, errorClass, defaultResult,
                    accessToken, null, progressReporter, null, null, false, false, 3904);
            return new HttpRequest2(requestArgs).doHttp(null);
        }

        /**
         * Values for list's spaces parameter: appDataFolder is the app's hidden data folder, and
         * drive is the user's own files.
         */
        public final String getAppDataSpace() {
            return "appDataFolder";
        }

        public final String getDriveSpace() {
            return "drive";
        }
    }
}
