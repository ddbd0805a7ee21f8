/*
 * Stores a synchronous check under a permission name in a shared map, wrapped as a
 * `Single.fromCallable` so it runs lazily and again on each subscription. It returns the `Single`
 * previously stored under that name, or `null` if there was none.
 */
package com.fenvolia.taskerm.util

import io.reactivex.Single

class PermissionCheckRegistry(private val checks: HashMap<String, Single<Result>>) :
    (String, () -> Result) -> Single<Result>? {
    override fun invoke(permission: String, callable: () -> Result): Single<Result>? {
        return register(permission, callable)
    }

    fun register(permission: String, callable: () -> Result): Single<Result>? {
        return checks.put(permission, Single.fromCallable(CallableWrapper(callable)))
    }
}
