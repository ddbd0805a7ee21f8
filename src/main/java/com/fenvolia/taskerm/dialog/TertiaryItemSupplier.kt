/*
 * Supplies a Single that emits DialogMessage(1) as soon as it is subscribed.
 */
package com.fenvolia.taskerm.dialog

import io.reactivex.Single

object TertiaryItemSupplier : () -> Single<DialogMessage> {
    override fun invoke(): Single<DialogMessage> = Single.just(DialogMessage(1))
}
