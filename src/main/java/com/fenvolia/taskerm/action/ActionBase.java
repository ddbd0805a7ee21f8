package com.fenvolia.taskerm.action;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.helper.edit.ActionEditBase;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.monitor.Configurable;
import com.fenvolia.taskerm.util.PermissionRequester;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.ActionInfoUtil;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.FlaggedMessage;

/**
 * Base for configurable actions: binds the input type to an edit helper and a runner helper, and
 * keys labels and availability off the type code held in the FlaggedMessage.
 */
public abstract class ActionBase<TInput, THelperEdit extends ActionEditBase<TInput>,
        THelperExecute extends ActionRunner<TInput>> extends Configurable<TInput, THelperEdit,
        ActionEdit, Action, FlaggedMessage> {

    public ActionBase(FlaggedMessage flaggedMessage) {
        super(flaggedMessage);
    }

    @Override
    protected String getLabel() {
        // The label comes from the shared action name table by type code, so two actions with one
        // code show one name.
        return ActionInfoUtil.getName(getTypeCode());
    }

    public boolean isEnabledFor(Context context, TInput input) {
        // True when the action asks for ADB Wifi, the permission that the edit screen's root or
        // ADB Wifi check serves; callers that need other permissions call hasPermissions directly.
        return hasPermissions(context, PermissionRequester.Companion.getAdbWifiPermissions(), input);
    }

    /**
     * The app version in which the action came, for the list of new actions; null when it
     * predates that list.
     */
    public Integer getVersionCode() {
        return null;
    }

    /**
     * The lowest Android API level the action runs on; null when it runs on all.
     */
    public Integer getMinApi() {
        return null;
    }

    /**
     * Builds a fresh runner for one execution of the given action with that task's variables.
     */
    public abstract THelperExecute createHelper(ExecuteService service, Action action,
                                                Bundle taskVars);
}
