/*
 * Three named modes with no fields or behavior of their own.
 */
package com.fenvolia.taskerm.function;

enum ReplaceSpecialMode {
    Normal, Reverse, ToString
}
