/*
 * Formats name(argument). For example, ("pos", "3") gives "pos(3)" and a null argument gives
 * "pos()".
 */
package com.fenvolia.taskerm.keyboard;

public final class FunctionCallKt {
    public static final String buildFunctionCall(String functionName, String argument) {
        return formatCall(functionName, argument);
    }

    private static final String formatCall(String functionName, String argument) {
        StringBuilder sb = new StringBuilder();
        sb.append(functionName);
        sb.append('(');
        if (argument == null) {
            argument = "";
        }
        sb.append(argument);
        sb.append(')');
        return sb.toString();
    }
}
