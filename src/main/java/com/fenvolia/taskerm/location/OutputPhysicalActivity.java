/*
 * Exposes a detected physical activity as Tasker output variables under the "pa" prefix. The id is
 * the ActivityType's numeric code. The type is its label resource, resolved with the given context
 * once at construction and stored as a plain string, so it does not follow later locale changes.
 */
package com.fenvolia.taskerm.location;

import android.content.Context;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;
import com.fenvolia.taskerm.util.TaskerExtensions;

import net.ixletro.android.taskerm.R;

@TaskerOutputObject(varPrefix = "pa")
public final class OutputPhysicalActivity {
	private final int id;
	private final String type;

	@TaskerOutputVariable(htmlLabelResId = R.string.pa_id_description, labelResId = R.string.tv_id, name = "id")
	public final int getId() {
		return this.id;
	}

	@TaskerOutputVariable(htmlLabelResId = R.string.pa_details_description, labelResId = R.string.tv_type, name = "type")
	public final String getType() {
		return this.type;
	}

	public OutputPhysicalActivity(Context context, ActivityType activityType) {
		this.id = activityType.getCode();
		this.type = TaskerExtensions.getFormattedString(activityType.getLabelRes(), context, new Object[0]);
	}
}
