/*
 * Deferred loader that opens the voice-interaction XML a service names in its metadata;
 * VoiceInteractionApp uses it to read the recognition service name.
 */
package com.fenvolia.taskerm.action.system;

import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

final class RecognitionXmlLoader extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
        final ServiceInfo info;
        final Resources resources;

        RecognitionXmlLoader(Resources resources, ServiceInfo serviceInfo) {
            super(0);
            this.resources = resources;
            this.info = serviceInfo;
        }

        public final XmlResourceParser loadXmlMetadata() {
            // The resource id comes from the metadata key android.voice_interaction; a missing key
            // yields Bundle's default of 0, and a null metaData throws before getXml runs, so any
            // failure surfaces as an exception to the caller.
            XmlResourceParser xml = resources.getXml(info.metaData.getInt("android.voice_interaction"));
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(xml, "resourcesForApplication.\u2026roid.voice_interaction\"))");
            return xml;
        }

        @Override
        public Object invoke() {
            return loadXmlMetadata();
        }
}
