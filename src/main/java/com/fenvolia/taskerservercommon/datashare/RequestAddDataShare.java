package com.fenvolia.taskerservercommon.datashare;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.HashSet;

/**
 * Payload for creating a share; all fields are optional, and nulls are passed through as they are.
 */
public final class RequestAddDataShare {
    private String id;
    private DataShareInfo info;
    private DataShareData data;
    private String secret;
    /**
     * A boxed Boolean, so null means not specified rather than false.
     */
    private Boolean publicFlag;
    /**
     * Tags are kept in a set, so duplicates collapse; a null set is distinct from an empty one.
     */
    private HashSet<String> tags;

    public final String getId() {
        return this.id;
    }

    public final void setId(String str) {
        this.id = str;
    }

    public final DataShareInfo getInfo() {
        return this.info;
    }

    public final void setInfo(DataShareInfo dataShareInfo) {
        this.info = dataShareInfo;
    }

    public final DataShareData getData() {
        return this.data;
    }

    public final void setData(DataShareData dataShareData) {
        this.data = dataShareData;
    }

    public final String getSecret() {
        return this.secret;
    }

    public final void setSecret(String str) {
        this.secret = str;
    }

    public final Boolean getPublic() {
        return this.publicFlag;
    }

    public final void setPublic(Boolean bool) {
        this.publicFlag = bool;
    }

    public final HashSet<String> getTags() {
        return this.tags;
    }

    public final void setTags(HashSet<String> hashSet) {
        this.tags = hashSet;
    }

    public RequestAddDataShare(String id, DataShareInfo info, DataShareData data, String secret, Boolean publicFlag, HashSet<String> tags) {
        this.id = id;
        this.info = info;
        this.data = data;
        this.secret = secret;
        this.publicFlag = publicFlag;
        this.tags = tags;
    }

    /**
     * Mask bits 1 to 32 null id, info, data, secret, public and tags in order; 63 clears all of
     * them.
     */
    public RequestAddDataShare(String str, DataShareInfo dataShareInfo, DataShareData dataShareData, String str2, Boolean bool, HashSet hashSet, int i, DefaultConstructorMarker gVar) {
        this((i & 1) != 0 ? null : str, (i & 2) != 0 ? null : dataShareInfo,
                (i & 4) != 0 ? null : dataShareData, (i & 8) != 0 ? null : str2,
                (i & 16) != 0 ? null : bool, (i & 32) != 0 ? null : hashSet);
    }

    public RequestAddDataShare() {
        this(null, null, null, null, null, null, 63, null);
    }

    public RequestAddDataShare(String str) {
        this(str, null, null, null, null, null, 62, null);
    }

    public RequestAddDataShare(String str, DataShareInfo dataShareInfo) {
        // Mask 60 is 4+8+16+32, so id and info are kept.
        this(str, dataShareInfo, null, null, null, null, 60, null);
    }

    public RequestAddDataShare(String str, DataShareInfo dataShareInfo, DataShareData dataShareData) {
        this(str, dataShareInfo, dataShareData, null, null, null, 56, null);
    }

    public RequestAddDataShare(String str, DataShareInfo dataShareInfo, DataShareData dataShareData, String str2) {
        this(str, dataShareInfo, dataShareData, str2, null, null, 48, null);
    }

    public RequestAddDataShare(String str, DataShareInfo dataShareInfo, DataShareData dataShareData, String str2, Boolean bool) {
        // Mask 32 drops only the tags.
        this(str, dataShareInfo, dataShareData, str2, bool, null, 32, null);
    }
}
