@file:JvmName("RxUtil")

package com.fenvolia.taskerm.rx

import io.reactivex.Single

// A Single that runs the block on the subscriber's thread, each time it is subscribed.
fun <T> singleFromCallable(block: () -> T): Single<T> = RxUtils.fromCallable(block)
