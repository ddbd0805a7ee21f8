/*
 * Task that waits for an NFC tag scan, maps the tag to a string with the supplied getter, and
 * posts that string to the main thread to fill one EditText. Its texts and index fields are read
 * later by SetEditTextTask, which receives this task rather than copies of them.
 */
package com.fenvolia.taskerm.helper.edit;

import android.content.Context;
import android.widget.EditText;

import com.fenvolia.taskerm.nfc.ActivityNFCTag;
import com.fenvolia.taskerm.nfc.NFCTagTasker;
import com.fenvolia.taskerm.nfc.NfcTagData;
import com.fenvolia.taskerm.rx.RxUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NfcTagReadTask extends Lambda implements Function0 {
    final EventHelper helper;
    final Function1 mapper;
    final EditText[] texts;
    final int index;

    @Override
    public Object invoke() {
        readTag();
        return Unit.INSTANCE;
    }

    public final void readTag() {
        // Blocks until observeTag emits; the caller runs this through launchInBackground.
        NFCTagTasker tag = ((NfcTagData) ActivityNFCTag.Companion.scanForTag((Context) this.helper.getActivity()).blockingGet()).getTag();
        // A scan that yields no tag, or a getter that returns null, leaves the field unchanged.
        if (tag != null) {
            String textToSet = (String) this.mapper.invoke(tag);
            if (textToSet != null) {
                // The text is set through runOnMain because Android views are updated on the main
                // thread, while this method blocks on the scan.
                RxUtils.runOnMain(new SetEditTextTask(textToSet, this));
            }
        }
    }

    NfcTagReadTask(EventHelper helper, Function1 mapper, EditText[] texts, int index) {
        super(0);
        this.helper = helper;
        this.mapper = mapper;
        this.texts = texts;
        this.index = index;
    }
}
