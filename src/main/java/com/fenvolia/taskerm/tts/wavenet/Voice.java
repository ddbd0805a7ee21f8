/*
 * Describes one voice from the voice list and derives display data from its name. The first two
 * hyphen-separated parts of the name give the language code. That code feeds the Locale, the
 * variant text and toString, and isWaveNet checks the name for the marker. All these derived
 * values come from name, not from the languageCode field.
 */
package com.fenvolia.taskerm.tts.wavenet;

import android.support.annotation.Keep;

import kotlin.text.StringsKt;

import com.fenvolia.taskerm.util.TextUtils2;

import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.DefaultConstructorMarker;

@Keep
public final class Voice {
    private final String languageCode;
    private final String name;
    private final SsmlVoiceGender ssmlGender;

    public Voice(String languageCode, String name, SsmlVoiceGender ssmlGender) {
        this.languageCode = languageCode;
        this.name = name;
        this.ssmlGender = ssmlGender;
    }

    // Each bit set in defaultsMask replaces the matching optional argument with null
    public Voice(String languageCode, String name, SsmlVoiceGender ssmlGender, int defaultsMask, DefaultConstructorMarker marker) {
        this(languageCode, (defaultsMask & 2) != 0 ? (String) null : name, (defaultsMask & 4) != 0 ? (SsmlVoiceGender) null : ssmlGender);
    }

    public final String getLanguageCode() {
        return this.languageCode;
    }

    public final String getName() {
        return this.name;
    }

    public final SsmlVoiceGender getSsmlGender() {
        return this.ssmlGender;
    }

    private final String getLocaleLanguage() {
        String languageCodeFromName = getLanguageCodeFromName();
        if (languageCodeFromName == null) {
            return null;
        }
        // "en-US-Wavenet-A" splits into en, US, Wavenet and A, so the language is "en".
        List parts = StringsKt.split(languageCodeFromName, new String[]{"-"}, false, 0);
        if (parts != null) {
            return (String) parts.get(0);
        }
        return null;
    }

    private final String getLocaleCountry() {
        String languageCodeFromName = getLanguageCodeFromName();
        if (languageCodeFromName == null) {
            return null;
        }
        List parts = StringsKt.split(languageCodeFromName, new String[]{"-"}, false, 0);
        if (parts != null) {
            // For the same name, this returns "US", the second part.
            return (String) parts.get(1);
        }
        return null;
    }

    public final Locale getLocale() {
        // For example, language "en" and country "US" give the en_US locale.
        return new Locale(getLocaleLanguage(), getLocaleCountry());
    }

    // Strips the language prefix and the WaveNet marker from the voice name
    private final String getVariant() {
        String variant;
        String name = this.name;
        if (name == null || (variant = TextUtils2.removePrefix(name, getLanguageCodeFromName())) == null) {
            variant = null;
        } else {
            variant = TextUtils2.removeAll(variant, "-Wavenet-");
        }
        // String.valueOf turns a null variant into the text "null".
        return String.valueOf(variant);
    }

    @Override
    public String toString() {
        // Joins the locale's display name in the default locale, the variant, and the gender
        // constant's name, for example ending in " (FEMALE)".
        return getLocale().getDisplayName() + ' ' + getVariant() + " (" + this.ssmlGender + ')';
    }

    public final String getLanguageCodeFromName() {
        String name = this.name;
        if (name != null) {
            List parts = StringsKt.split(name, new String[]{"-"}, false, 0);
            if (parts != null) {
                // Rejoins only the first two parts, so "en-US-Wavenet-A" yields "en-US" and the
                // later parts are dropped.
                return ((String) parts.get(0)) + '-' + ((String) parts.get(1));
            }
        }
        return null;
    }

    public final boolean isWaveNet() {
        String name = this.name;
        if (name != null) {
            // The match is case-sensitive because ignoreCase is false, so "en-US-Standard-B"
            // returns false.
            return StringsKt.contains((CharSequence) name, (CharSequence) "Wavenet", false);
        }
        return false;
    }
}
