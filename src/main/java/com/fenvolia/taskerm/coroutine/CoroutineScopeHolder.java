/*
 * Provides a coroutine scope whose context pairs a lazily created Job with the main dispatcher.
 * Both values are built on first access and then reused. Reading getCoroutineContext also forces
 * the Job to be created, because the context is built from getJob. Coroutines launched in this
 * scope become children of that Job, so cancelling getJob() cancels them.
 */
package com.fenvolia.taskerm.coroutine;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.Dispatchers;

public final class CoroutineScopeHolder implements CoroutineScope {
    /**
     * Created by JobFactory on the first getJob call and kept for the holder's lifetime.
     */
    private final Lazy jobLazy = LazyKt.lazy(JobFactory.INSTANCE);
    private class ScopeContextInit extends Lambda<CoroutineContext> implements Function0<CoroutineContext> {
        @Override
        public CoroutineContext invoke() {
            return createContext();
        }

        public final CoroutineContext createContext() {
            return CoroutineScopeHolder.this.getJob().plus((CoroutineContext) Dispatchers.getMain());
        }
        ScopeContextInit() {
            super(0);
        }
    }
    private final Lazy contextLazy = LazyKt.lazy(new ScopeContextInit());

    public final Job getJob() {
        Lazy lazy = this.jobLazy;
        KProperty property = PROPERTIES[0];
        return (Job) lazy.getValue();
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        return (CoroutineContext) this.contextLazy.getValue();
    }
    /**
     * Property references for job and coroutineContext, in that order; getJob reads index 0.
     */
    static final KProperty[] PROPERTIES = new KProperty[] {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CoroutineScopeHolder.class), "job", "getJob()Lkotlinx/coroutines/Job;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CoroutineScopeHolder.class), "coroutineContext", "getCoroutineContext()Lkotlin/coroutines/CoroutineContext;"))};
}
