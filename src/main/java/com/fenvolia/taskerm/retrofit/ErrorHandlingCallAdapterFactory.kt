/*
 * Retrofit adapter factory that asks a new RxJava2CallAdapterFactory for its adapter for each
 * return type and wraps it in ErrorHandlingCallAdapter, along with the client arguments this
 * factory was built with.
 */
package com.fenvolia.taskerm.retrofit

import io.reactivex.Single
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.lang.reflect.Type

class ErrorHandlingCallAdapterFactory(private val args: RetrofitClient<*>) : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): ErrorHandlingCallAdapter {
        return createAdapter(returnType, annotations, retrofit)
    }

    private fun createAdapter(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): ErrorHandlingCallAdapter {
        // The RxJava2 adapter does the actual Call-to-Single conversion; the wrapper only adds
        // behaviour around the Single it returns.
        val original = RxJava2CallAdapterFactory.create().get(returnType, annotations, retrofit) as CallAdapter<Single<*>, Single<*>>
        return ErrorHandlingCallAdapter(args, retrofit, original)
    }
}
