package net.ixletro.android.taskerm;

public class Project extends ProjectContext implements Describable {
}
