/*
 * Declares the Retrofit endpoints of the Cloud Text-to-Speech service: one lists voices and one
 * synthesizes speech, and each sends an API key as the key query parameter. ApiHolder builds one
 * shared client against the v1 base URL. It registers ErrorWaveNet as the error type, along with a
 * mapper that turns such an error into its message text.
 */
package com.fenvolia.taskerm.tts.wavenet;

import com.fenvolia.taskerm.net.NetUtil;
import com.fenvolia.taskerm.retrofit.ErrorHandlingRetrofitClient;

import io.reactivex.Single;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface TextToSpeechApi {
    public static final ApiHolder HOLDER = ApiHolder.INSTANCE;

    @GET("voices")
    Single<ResponseVoices> listVoices(@Query("key") String key);

    /**
     * The leading "./" stops the colon in text:synthesize from being read as a URL scheme when the
     * path is resolved against the base URL.
     */
    @POST("./text:synthesize")
    Single<ResponseSynthesize> synthesize(@Query("key") String key, @Body RequestSynthesize requestSynthesize);

    public static final class ApiHolder {
        static final ApiHolder INSTANCE = new ApiHolder();
        /**
         * Created when ApiHolder is initialized, so every getService call returns this same
         * instance.
         */
        private static final TextToSpeechApi service = ((TextToSpeechApi) new ErrorHandlingRetrofitClient(TextToSpeechApi.class, NetUtil.serverUrl("https://texttospeech.googleapis.com/v1/"), ErrorWaveNet.class, ErrorMessageMapper.INSTANCE, null, null, null, 112, null).getClient());

        private ApiHolder() {
        }

        public final TextToSpeechApi getService() {
            return service;
        }

        // Turns an API error into the message shown to the user
        static final class ErrorMessageMapper extends Lambda implements Function1 {
            public static final ErrorMessageMapper INSTANCE = new ErrorMessageMapper();

            ErrorMessageMapper() {
                super(1);
            }

            @Override
            public Object invoke(Object errorWaveNet) {
                return invoke((ErrorWaveNet) errorWaveNet);
            }

            public final String invoke(ErrorWaveNet errorWaveNet) {
                Intrinsics.checkParameterIsNotNull(errorWaveNet, "it");
                return errorWaveNet.getErrorMessage();
            }
        }
    }
}
