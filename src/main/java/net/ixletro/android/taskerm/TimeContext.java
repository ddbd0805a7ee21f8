package net.ixletro.android.taskerm;

public class TimeContext extends ContextItem implements Describable {
}
