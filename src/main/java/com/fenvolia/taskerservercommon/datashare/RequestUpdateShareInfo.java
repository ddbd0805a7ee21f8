/*
 * Mutable request with four optional fields: public flag, info, secret and tag set. Each may be
 * null and can be replaced after construction. The shorter constructors fill the leading fields
 * and pass a mask through the masked constructor to null the rest.
 */
package com.fenvolia.taskerservercommon.datashare;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.HashSet;

public final class RequestUpdateShareInfo {
    private Boolean publicFlag;
    private DataShareInfo info;
    private String secret;
    private HashSet<String> tags;

    public final Boolean getPublic() {
        return this.publicFlag;
    }

    public final void setPublic(Boolean bool) {
        this.publicFlag = bool;
    }

    public final DataShareInfo getInfo() {
        return this.info;
    }

    public final void setInfo(DataShareInfo dataShareInfo) {
        this.info = dataShareInfo;
    }

    public final String getSecret() {
        return this.secret;
    }

    public final void setSecret(String str) {
        this.secret = str;
    }

    public final HashSet<String> getTags() {
        return this.tags;
    }

    public final void setTags(HashSet<String> hashSet) {
        this.tags = hashSet;
    }

    public RequestUpdateShareInfo(Boolean publicFlag, DataShareInfo info, String secret, HashSet<String> tags) {
        this.publicFlag = publicFlag;
        this.info = info;
        this.secret = secret;
        this.tags = tags;
    }

    /**
     * Each mask bit nulls one argument in order: 1 the flag, 2 the info, 4 the secret, 8 the tags.
     * For example, 12 is 8 plus 4, so the secret and tags become null.
     */
    public RequestUpdateShareInfo(Boolean bool, DataShareInfo dataShareInfo, String str, HashSet hashSet, int i, DefaultConstructorMarker gVar) {
        this((i & 1) != 0 ? null : bool, (i & 2) != 0 ? null : dataShareInfo,
                (i & 4) != 0 ? null : str, (i & 8) != 0 ? null : hashSet);
    }

    public RequestUpdateShareInfo() {
        // 15 sets all four bits, so every field starts null.
        this(null, null, null, null, 15, null);
    }

    public RequestUpdateShareInfo(Boolean bool) {
        // 14 is 8 plus 4 plus 2, so only the given flag is kept.
        this(bool, null, null, null, 14, null);
    }

    public RequestUpdateShareInfo(Boolean bool, DataShareInfo dataShareInfo) {
        // 12 clears the secret and tags and keeps the flag and info.
        this(bool, dataShareInfo, null, null, 12, null);
    }

    public RequestUpdateShareInfo(Boolean bool, DataShareInfo dataShareInfo, String str) {
        // 8 clears only the tags.
        this(bool, dataShareInfo, str, null, 8, null);
    }
}
