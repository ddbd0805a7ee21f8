/*
 * Both checks always return false, so the disabled state is never reported.
 */
package net.ixletro.android.taskerm;

public class DisabledFlags {
    public static boolean isDisabledState() {
        return isDisabled();
    }

    public static boolean isDisabled() {
        return false;
    }

}
