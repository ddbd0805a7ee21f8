/*
 * Formats each output value in a sink as a percent-prefixed name, label and description, one per
 * line.
 */
package com.fenvolia.taskerm.helper

import com.fenvolia.taskerm.inputoutput.InputOutputSink
import com.fenvolia.taskerm.inputoutput.OutputValue

fun InputOutputSink.formatItems(): Array<String> = filterIsInstance<OutputValue>().map { "%${it.name}\n${it.label}\n${it.description}" }.toTypedArray()
