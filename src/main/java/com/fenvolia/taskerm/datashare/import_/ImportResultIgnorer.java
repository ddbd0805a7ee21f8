package com.fenvolia.taskerm.datashare.import_;

import b.f.a.b_2;
import b.f.b.l;
import b.o;

import com.fenvolia.taskerm.util.Result;

/**
 * Singleton result handler that deliberately does nothing; the import runs for its side effects
 * only.
 */
final class ImportResultIgnorer extends l implements b_2 {
	@Override
	public Object invoke(final Object value) {
		this.onImported((Result) value);
		return o.a;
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
