/*
 * Declares the camera toggle action. It asks for camera permissions and hands its toggling to a
 * CameraDisableAction, which CameraActionFactory builds per context.
 */
package com.fenvolia.taskerm.action.appcontrol;

import android.content.Context;

import com.fenvolia.taskerm.action.ToggleAction;
import com.fenvolia.taskerm.util.PermissionRequester;

import net.ixletro.android.taskerm.R;

public final class CameraAction extends ToggleAction {
    @Override
    public String[] getPermissions(Context context, Object input) {
        return PermissionRequester.Companion.getCameraPermissions();
    }

    @Override
    public Integer getVersionCode() {
        return 5213;
    }

    public CameraAction() {
        // Passes the factory's shared singleton instead of creating a new factory for each action.
        super(367, 15, R.string.an_camera, "camera", CameraActionFactory.INSTANCE);
    }
}
