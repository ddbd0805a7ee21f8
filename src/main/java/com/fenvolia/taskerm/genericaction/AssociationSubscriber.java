package com.fenvolia.taskerm.genericaction;

import a.a.m;
import a.a.o;

import android.companion.AssociationRequest;
import android.companion.CompanionDeviceManager;
import android.content.IntentSender;

import b.f.b.k;

/**
 * Bridges the callback-based associate call into a single-emission source.
 */
final class AssociationSubscriber implements o<IntentSender> {

    @Override
    public final void a(m<IntentSender> emitter) {
        k.b(emitter, "emitter");
        // Sends an empty request with setSingleDevice(false), so the system picker lists multiple
        // candidates. A null handler means callbacks use the calling thread's looper.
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
            // A null sender is turned into an error so that subscribers never receive null.
            if (intentSender == null) {
                emitter.a((Throwable) (new RuntimeException("IntentSender for association is null")));
            } else {
                emitter.a(intentSender);
            }
        }

        public void onFailure(CharSequence charSequence) {
            String message;
            // A null failure text falls back to a generic message.
            if (charSequence == null || (message = charSequence.toString()) == null) {
                message = "Error associating device";
            }
            emitter.a((Throwable) (new RuntimeException(message)));
        }

        private final m emitter;

        AssociationCallback(m emitter) {
            super();
            this.emitter = emitter;
        }
    }
}
