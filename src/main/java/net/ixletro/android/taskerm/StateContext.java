package net.ixletro.android.taskerm;

public class StateContext extends ContextItem implements ElementHost, Describable {
}
