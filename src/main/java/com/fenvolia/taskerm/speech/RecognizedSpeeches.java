/*
 * A list of recognized speech candidates built on ArrayList, adding speech-typed helpers for
 * counting, searching and removing. The Object-typed overrides check the element's type first and
 * only forward RecognizedSpeech instances to the ArrayList logic.
 */
package com.fenvolia.taskerm.speech;

import java.util.ArrayList;

public final class RecognizedSpeeches extends ArrayList<RecognizedSpeech> {
    public int count() {
        return super.size();
    }

    public boolean containsSpeech(RecognizedSpeech elem) {
        return super.contains(elem);
    }

    public int indexOfSpeech(RecognizedSpeech elem) {
        return super.indexOf(elem);
    }

    /**
     * A null argument fails the instanceof test, so this returns false even when a null element
     * was added; remove and the index lookups likewise give false or -1 for null.
     */
    @Override
    public final boolean contains(Object element) {
        return element instanceof RecognizedSpeech ? this.containsSpeech((RecognizedSpeech) element) : false;
    }

    @Override
    public final boolean remove(Object element) {
        return element instanceof RecognizedSpeech ? this.removeSpeech((RecognizedSpeech) element) : false;
    }

    public boolean removeSpeech(RecognizedSpeech elem) {
        return super.remove(elem);
    }

    @Override
    public final int indexOf(Object element) {
        return element instanceof RecognizedSpeech ? this.indexOfSpeech((RecognizedSpeech) element) : -1;
    }

    public int lastIndexOfSpeech(RecognizedSpeech elem) {
        return super.lastIndexOf(elem);
    }

    @Override
    public final int lastIndexOf(Object element) {
        return element instanceof RecognizedSpeech ? this.lastIndexOfSpeech((RecognizedSpeech) element) : -1;
    }


    /**
     * count calls super.size, so routing size through it does not recurse.
     */
    @Override
    public final int size() {
        return this.count();
    }


}
