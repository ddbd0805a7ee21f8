/*
 * Declares no fields or methods; an instance carries nothing beyond its type.
 */
package com.fenvolia.taskerservercommon.datashare;

public final class RequestDeleteTag {
}
