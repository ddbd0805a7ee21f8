/*
 * Receives activity intents and turns each into a list of PhysicalActivityEvent items for its
 * IntentServiceSubject base. extractItems first tries a single activity-recognition result and
 * only falls back to activity-transition results when that yields null. Every instance shares one
 * PublishSubject, created lazily on first access through the static publishSubjectProvider and
 * exposed through the companion PhysicalActivitiesSubject, so all service instances hand back the
 * same subject.
 */
package com.fenvolia.taskerm.location;

import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.fenvolia.taskerm.rx.IntentServiceSubject;
import com.fenvolia.taskerm.rx.SubjectEmitter;
import com.fenvolia.taskerm.util.SystemUtilsKt;

import io.reactivex.subjects.PublishSubject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class IntentServicePhysicalActivities extends IntentServiceSubject<PhysicalActivityEvent> {
	public static final PhysicalActivitiesSubject companion = new PhysicalActivitiesSubject(null);
	/**
	 * Kotlin's lazy with no mode argument is synchronized, so PublishSubjectProvider runs at most
	 * once and every caller gets the same subject.
	 */
	private static final Lazy publishSubjectProvider = LazyKt.lazy(PublishSubjectProvider.INSTANCE);

	public static final Lazy getPublishSubjectProvider() {
		return publishSubjectProvider;
	}

	public IntentServicePhysicalActivities() {
		super("IntentServicePhysicalActivities");
	}

	protected PhysicalActivitiesSubject getCompanion() {
		return companion;
	}

	@Override
	public SubjectEmitter<PhysicalActivityEvent> getSubject() {
		return (SubjectEmitter) getCompanion();
	}

	@Override
	protected List<PhysicalActivityEvent> extractItems(Intent intent) {
		List<PhysicalActivityEvent> parseActivityRecognition = parseActivityRecognition(intent);
		// Returns null when the intent carries neither kind of result. A recognition result takes
		// priority even when transitions are also present.
		return parseActivityRecognition != null ? parseActivityRecognition : parseActivityTransitions(intent);
	}

	private final List<PhysicalActivityEvent> parseActivityRecognition(Intent intent) {
		ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
		if (result != null) {
			DetectedActivity activity = result.getMostProbableActivity();
			if (activity != null) {
				// A recognition result has no transition, so the most probable activity is wrapped
				// in a synthetic transition event with type 0 and the current time.
				// PhysicalActivityEvent.isEntered treats type 0 as entered, so these updates
				// always log as entered.
				ActivityTransitionEvent event = new ActivityTransitionEvent(activity.getType(), 0, SystemUtilsKt.getCurrentTimeMillis());
				// If the detected type has no matching ActivityType, the constructor throws a
				// RuntimeException, and that exception propagates out of extractItems.
				PhysicalActivityEvent physicalActivityEvent = new PhysicalActivityEvent(event, intent, false);
				physicalActivityEvent.logUpdate("update");
				return CollectionsKt.listOf(physicalActivityEvent);
			}
		}
		return null;
	}

	private final List<PhysicalActivityEvent> parseActivityTransitions(Intent intent) {
		ActivityTransitionResult result = ActivityTransitionResult.extractResult(intent);
		if (result != null) {
			Iterable<ActivityTransitionEvent> transitionEvents = result.getTransitionEvents();
			// The initial capacity is the collection's size when it is a Collection, otherwise 10.
			// An empty transition list gives an empty list rather than null.
			Collection<PhysicalActivityEvent> arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(transitionEvents, 10));
			for (ActivityTransitionEvent activityTransitionEvent : transitionEvents) {
				PhysicalActivityEvent physicalActivityEvent = new PhysicalActivityEvent(activityTransitionEvent, intent, true);
				physicalActivityEvent.logUpdate("transition");
				arrayList.add(physicalActivityEvent);
			}
			return (List<PhysicalActivityEvent>) arrayList;
		}
		return null;
	}

	public static final class PhysicalActivitiesSubject extends SubjectEmitter<PhysicalActivityEvent> {
		static final KProperty[] $$delegatedProperties = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PhysicalActivitiesSubject.class), "publishSubject", "getPublishSubject()Lio/reactivex/subjects/PublishSubject;"))};

		@Override
		protected PublishSubject<PhysicalActivityEvent> getSubject() {
			Lazy publishSubjectLazy = IntentServicePhysicalActivities.getPublishSubjectProvider();
			KProperty property = $$delegatedProperties[0];
			return (PublishSubject) publishSubjectLazy.getValue();
		}

		private PhysicalActivitiesSubject() {
		}

		public PhysicalActivitiesSubject(DefaultConstructorMarker marker) {
			this();
		}
	}
}
