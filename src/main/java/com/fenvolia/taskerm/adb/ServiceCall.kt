package com.fenvolia.taskerm.adb

/**
 * A parsed "component.method(args)" call: the command to run and the arguments to build it with.
 */
class ServiceCall(val command: AdbCommand, val args: Array<Any>)
