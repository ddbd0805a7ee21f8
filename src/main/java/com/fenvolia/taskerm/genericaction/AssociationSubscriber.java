/*
 * Wraps a CompanionDeviceManager association request in an RxJava Single that yields the
 * IntentSender the system returns for the user's device choice. Subscribing starts the request.
 * The nested callback then ends the Single once: with success when a non-null IntentSender
 * arrives, or with an error otherwise.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import android.companion.AssociationRequest;
import android.companion.CompanionDeviceManager;
import android.content.IntentSender;

import kotlin.jvm.internal.Intrinsics;

final class AssociationSubscriber implements SingleOnSubscribe<IntentSender> {

    @Override
    public final void subscribe(SingleEmitter<IntentSender> emitter) {
        Intrinsics.checkNotNullParameter(emitter, "emitter");
        // Each subscription builds its own request and callback, so every subscriber starts a
        // separate association attempt.
        manager.associate((new AssociationRequest.Builder())
                .setSingleDevice(false).build(), new AssociationCallback(emitter), null);
    }

    public AssociationSubscriber(CompanionDeviceManager manager) {
        super();
        this.manager = manager;
    }

    private final CompanionDeviceManager manager;

    private static final class AssociationCallback extends CompanionDeviceManager.Callback {

        public void onDeviceFound(IntentSender intentSender) {
            if (intentSender == null) {
                emitter.onError((Throwable) (new RuntimeException("IntentSender for association is null")));
            } else {
                emitter.onSuccess(intentSender);
            }
        }

        public void onFailure(CharSequence charSequence) {
            String message;
            // A null reason, or one whose text comes out null, falls back to the fixed message, so
            // the error always carries text.
            if (charSequence == null || (message = charSequence.toString()) == null) {
                message = "Error associating device";
            }
            emitter.onError((Throwable) (new RuntimeException(message)));
        }

        private final SingleEmitter emitter;

        AssociationCallback(SingleEmitter emitter) {
            super();
            this.emitter = emitter;
        }
    }
}
