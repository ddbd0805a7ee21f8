/*
 * Twelve text input kinds, each pairing a label resource with a type code between 0 and 192.
 */
package com.fenvolia.taskerm.dialog;

import net.ixletro.android.taskerm.R;

public enum TextVariant implements InputTypeInfo {
    Normal(R.string.ml_format_normal, 0),
    EmailAddress(R.string.pl_email_address, 32),
    /**
     * These codes are multiples of 16 that share bits: EmailSubject 48 is EmailAddress 32 OR Uri
     * 16. Masking a code with 16 therefore does not single out Uri, and only a whole-value match
     * tells the codes apart.
     */
    EmailSubject(R.string.pl_email_subject, 48),
    Filter(R.string.word_filter, 176),
    LongMessage(R.string.pl_long_message, 80),
    Password(R.string.pl_password, 128),
    PersonName(R.string.pl_person_name, 96),
    Phonetic(R.string.pl_phonetic, 192),
    PostalAddress(R.string.pl_postal_address, 112),
    ShortMessage(R.string.pl_short_message, 64),
    Uri(R.string.pl_uri, 16),
    VisiblePassword(R.string.pl_visible_password, 144);

    private final int flagValue;
    private final int labelRes;

    @Override
    public int getTypeCode() {
        return this.flagValue;
    }

    @Override
    public int getTextResId() {
        return this.labelRes;
    }

    private TextVariant(final int labelRes, final int flagValue) {
        this.labelRes = labelRes;
        this.flagValue = flagValue;
    }
}
