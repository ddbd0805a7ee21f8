/*
 * Shared single-argument callback that accepts an import Result, does nothing with it, and returns
 * Unit.
 */
package com.fenvolia.taskerm.datashare.import_;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import com.fenvolia.taskerm.util.Result;

final class ImportResultIgnorer extends Lambda implements Function1 {
	@Override
	public Object invoke(final Object value) {
		// Any argument that is not a Result fails on this cast.
		this.onImported((Result) value);
		return Unit.INSTANCE;
	}

	public static final ImportResultIgnorer instance;

	public final void onImported(final Result result) {
	}

	static {
		instance = new ImportResultIgnorer();
	}

	ImportResultIgnorer() {
		super(1);
	}
}
