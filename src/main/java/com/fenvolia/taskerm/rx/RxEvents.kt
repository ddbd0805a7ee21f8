/*
 * Aliases only rename, so code may use either name for one and the same type.
 */
package com.fenvolia.taskerm.rx

// The event bus and its subscriber annotation under the names that some callers use.
typealias RxEvents = EventBusRx

typealias OnEvent = Subscribe
