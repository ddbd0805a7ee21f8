/*
 * Empty input, because the significant-motion event takes no settings.
 */
package com.fenvolia.taskerm.event.sensor;

public final class SignificantMotionInput {
}
