package com.fenvolia.taskerm.action.net;

import b.j_2;

/**
 * Joins a pair as "first:second" with no space, e.g. ("Authorization","Bearer x") becomes
 * "Authorization:Bearer x".
 */
final class HeaderPairFormatter extends b.f.b.l implements b.f.a.b_2 {
    public static final HeaderPairFormatter INSTANCE = new HeaderPairFormatter();

    HeaderPairFormatter() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        return formatHeader((j_2) obj);
    }

    public final String formatHeader(j_2<String, String> pair) {
        return ((String) pair.a()) + ":" + ((String) pair.b());
    }
}
