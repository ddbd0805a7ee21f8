package net.ixletro.android.taskerm;

public class LongParam extends ElementParam implements Describable {
}
