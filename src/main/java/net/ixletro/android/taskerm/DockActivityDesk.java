package net.ixletro.android.taskerm;

/**
 * What Android starts when the device goes into a desk dock (category DESK_DOCK): as
 * DockActivityCar.
 */
public class DockActivityDesk extends DockActivityCar {
}
