/*
 * Mutable argument holder for keyboard input. Each field carries an InputOutputArg index:
 * outputClass sits at 0, and input, timeBetweenInputs and dontRestoreKeyboard sit at 1 to 3. The
 * no-arg constructor goes through the default-arguments constructor, which swaps in defaults for
 * masked parameters before the plain constructor assigns the fields.
 */
package com.fenvolia.taskerm.action.input;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;
import com.fenvolia.taskerm.keyboard.OutputKeyboardCommand;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class KeyboardInputArgs {
    @InputOutputArg(getIndex = 1)
    private String input;
    @InputOutputArg(getIndex = 2)
    private Integer timeBetweenInputs;
    @InputOutputArg(getIndex = 3)
    private Boolean dontRestoreKeyboard;
    @InputOutputArg(getIndex = 0)
    private Class<OutputKeyboardCommand> outputClass;

    public KeyboardInputArgs(String str, Integer num, Boolean bool, Class<OutputKeyboardCommand> cls) {
        this.input = str;
        this.timeBetweenInputs = num;
        this.dontRestoreKeyboard = bool;
        this.outputClass = cls;
    }

    // Default-arguments constructor: each set bit in i selects the default for that parameter
    public KeyboardInputArgs(String str, Integer num, Boolean bool, Class cls, int i, DefaultConstructorMarker marker) {
        // Only outputClass has a non-null default. For example, mask 2 replaces num with null,
        // while str, bool and cls pass through as given.
        this((i & 1) != 0 ? null : str, (i & 2) != 0 ? null : num, (i & 4) != 0 ? null : bool, (i & 8) != 0 ? OutputKeyboardCommand.class : cls);
    }

    public KeyboardInputArgs() {
        // Mask 15 sets all four bits. input, timeBetweenInputs and dontRestoreKeyboard start null,
        // and outputClass is OutputKeyboardCommand.class.
        this(null, null, null, null, 15, null);
    }

    public final String getInput() {
        return this.input;
    }

    public final void setInput(String str) {
        this.input = str;
    }

    public final Integer getTimeBetweenInputs() {
        return this.timeBetweenInputs;
    }

    public final void setTimeBetweenInputs(Integer num) {
        this.timeBetweenInputs = num;
    }

    public final Boolean getDontRestoreKeyboard() {
        return this.dontRestoreKeyboard;
    }

    public final void setDontRestoreKeyboard(Boolean bool) {
        this.dontRestoreKeyboard = bool;
    }

    public final Class<OutputKeyboardCommand> getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(Class<OutputKeyboardCommand> cls) {
        this.outputClass = cls;
    }

    // Annotation holders for the Kotlin properties
    public static void input$annotations() {
    }

    public static void timeBetweenInputs$annotations() {
    }

    public static void dontRestoreKeyboard$annotations() {
    }

    public static void outputClass$annotations() {
    }
}
