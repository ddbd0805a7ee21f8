package net.ixletro.android.taskerm;

public class LocationContext extends ContextItem implements Describable {
}
