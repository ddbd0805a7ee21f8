package net.ixletro.android.taskerm;

public class ToggleParam extends ElementParam implements Describable {
}
