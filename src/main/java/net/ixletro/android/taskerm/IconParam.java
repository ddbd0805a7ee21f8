package net.ixletro.android.taskerm;

public class IconParam extends ElementParam implements Describable {
}
