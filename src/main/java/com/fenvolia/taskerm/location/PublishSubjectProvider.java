/*
 * Factory that creates a new PublishSubject of PhysicalActivityEvent on each invocation. The lazy
 * in IntentServicePhysicalActivities calls it once to build the shared subject.
 */
package com.fenvolia.taskerm.location;

import io.reactivex.subjects.PublishSubject;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PublishSubjectProvider extends Lambda<PublishSubject<PhysicalActivityEvent>> implements Function0<PublishSubject<PhysicalActivityEvent>> {
	public static final PublishSubjectProvider INSTANCE = new PublishSubjectProvider();

	PublishSubjectProvider() {
		super(0);
	}

	@Override
	public final PublishSubject<PhysicalActivityEvent> invoke() {
		return PublishSubject.create();
	}
}
