package net.ixletro.android.taskerm;

public class TaskerProfile extends ProjectContext implements Describable {
}
