package com.fenvolia.taskerm.helper;

/**
 * Supplies the lazily created composite for SubscriptionHelper; it runs once per helper.
 */
final class CompositeDisposableFactory extends b.f.b.l implements b.f.a.a_2<a.a.b.a_2> {
    public static final CompositeDisposableFactory INSTANCE = new CompositeDisposableFactory();

    @Override
    public final a.a.b.a_2 invoke() {
        a.a.b.a_2 compositeDisposable = new a.a.b.a_2();
        return compositeDisposable;
    }

    CompositeDisposableFactory() {
        super(0);
    }
}
