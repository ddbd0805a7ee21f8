/*
 * An ArrayList of VoiceGroup whose Object-typed lookup and removal methods turn away other types
 * before searching. size goes through countEntries, which reads ArrayList's own count.
 */
package com.fenvolia.taskerm.tts.wavenet;

import java.util.ArrayList;

// The Object overloads only forward elements of type VoiceGroup to the typed ones
public final class VoiceList extends ArrayList<VoiceGroup> {
    public boolean contains(VoiceGroup voiceGroup) {
        return super.contains((Object) voiceGroup);
    }

    public int countEntries() {
        return super.size();
    }

    public int indexOf(VoiceGroup voiceGroup) {
        return super.indexOf((Object) voiceGroup);
    }

    public int lastIndexOf(VoiceGroup voiceGroup) {
        return super.lastIndexOf((Object) voiceGroup);
    }

    public boolean remove(VoiceGroup voiceGroup) {
        return super.remove((Object) voiceGroup);
    }

    @Override
    public final int size() {
        // countEntries calls super.size() directly, so this override does not recurse.
        return countEntries();
    }

    @Override
    public final boolean contains(Object obj) {
        if (obj instanceof VoiceGroup) {
            return contains((VoiceGroup) obj);
        }
        return false;
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof VoiceGroup) {
            return indexOf((VoiceGroup) obj);
        }
        // A non-VoiceGroup argument returns -1 without searching. This includes null, even when
        // the list holds a null entry.
        return -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof VoiceGroup) {
            return lastIndexOf((VoiceGroup) obj);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof VoiceGroup) {
            return remove((VoiceGroup) obj);
        }
        // Removing a non-VoiceGroup, such as null, returns false and leaves the list unchanged.
        return false;
    }
}
