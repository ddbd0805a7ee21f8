/*
 * Empty input for the dark mode state; it carries no fields, so every instance is interchangeable.
 */
package com.fenvolia.taskerm.state.darkmode;

public final class DarkModeInput {

}
