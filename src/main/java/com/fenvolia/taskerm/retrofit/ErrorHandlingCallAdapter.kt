/*
 * Wraps an RxJava2 Retrofit call adapter so that every Single it produces first goes through
 * applyUpstream. When the client arguments are an ErrorHandlingRetrofitClient, it also turns HTTP
 * error responses into RetrofitException. For that, onErrorResumeNext asks buildHandledError to
 * convert the error body to errorClass with Retrofit's converter and pull a message from it
 * through errorMessageGetter.
 */
package com.fenvolia.taskerm.retrofit

import com.fenvolia.taskerm.rx.applyUpstream
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.HttpException
import retrofit2.Retrofit
import java.lang.reflect.Type

class ErrorHandlingCallAdapter(
    private val args: RetrofitClient<*>,
    private val retrofit: Retrofit,
    private val original: CallAdapter<Single<*>, Single<*>>
) :
    CallAdapter<Single<*>, Single<*>> {
    override fun responseType(): Type {
        return original.responseType()
    }

    override fun adapt(call: Call<Single<*>>): Single<*> {
        return adaptCall(call)
    }

    private fun adaptCall(call: Call<Single<*>>): Single<*> {
        var result = original
            .adapt(call)
            .compose(RxUpstreamTransformer)
        if (args is ErrorHandlingRetrofitClient<*, *>)
            // A null from buildHandledError (a non-HTTP error, or an HTTP error without a body)
            // rethrows the original throwable unchanged.
            result = result.onErrorResumeNext { throwable -> Single.error(buildHandledError(throwable) ?: throwable) }
        return result
    }

    object RxUpstreamTransformer : SingleTransformer<Any, Any> {
        override fun apply(upstream: Single<Any>): SingleSource<Any> = upstream.applyUpstream()
    }

    private fun buildHandledError(throwable: Throwable): RetrofitException? {
        if (throwable !is HttpException) return null
        if (args !is ErrorHandlingRetrofitClient<*, *>) return null
        val errorArgs = args as ErrorHandlingRetrofitClient<*, Any>
        val httpException = throwable as HttpException
        val response = httpException.response()
        return response?.errorBody()?.let { errorBody ->
            val errorObject = retrofit.responseBodyConverter<Any>(errorArgs.errorClass, arrayOfNulls(0)).convert(errorBody)
            val message = errorArgs.errorMessageGetter(errorObject)
            RetrofitException(httpException.code(), message, throwable)
        }
    }

}
