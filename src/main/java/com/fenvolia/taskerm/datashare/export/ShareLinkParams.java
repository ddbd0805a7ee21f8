/*
 * Immutable holder for the three strings of a share link: the encoded encrypted user, the encoded
 * share id and the data URI. Each is rejected at construction if it is null.
 */
package com.fenvolia.taskerm.datashare.export;

import kotlin.jvm.internal.Intrinsics;

public final class ShareLinkParams {
	/**
	 * Names the data copy that the share screen sets up, in the data's log.
	 */
	public static final int SHARE_DATA_ID = 1;
	private final String dataUri;
	private final String encryptedUser;
	private final String shareId;

	/**
	 * The values are stored exactly as given; nothing is decoded here, despite the encoded
	 * parameter names.
	 */
	public ShareLinkParams(final String encodedEncryptedUser, final String encodedShareId, final String dataUri) {
		Intrinsics.checkNotNullParameter(encodedEncryptedUser, "encodedEncryptedUser");
		Intrinsics.checkNotNullParameter(encodedShareId, "encodedShareId");
		Intrinsics.checkNotNullParameter(dataUri, "dataUri");
		this.encryptedUser = encodedEncryptedUser;
		this.shareId = encodedShareId;
		this.dataUri = dataUri;
	}

	public final String getDataUri() {
		return dataUri;
	}

	public final String getEncryptedUser() {
		return this.encryptedUser;
	}

	public final String getShareId() {
		return this.shareId;
	}
}
