package net.ixletro.android.taskerm;

public class VarEqParam extends ElementParam implements Describable {
}
