package net.ixletro.android.taskerm;

public class TaskerDataStore {
}
