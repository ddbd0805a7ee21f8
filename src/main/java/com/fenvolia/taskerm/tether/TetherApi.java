/*
 * Defines what a reflective tether call needs: the Context, the Method to invoke, the object to
 * invoke it on, and an argument array built around a result subject.
 */
package com.fenvolia.taskerm.tether;

import io.reactivex.subjects.SingleSubject;

import android.content.Context;

import com.fenvolia.taskerm.util.Result;

import java.io.IOException;
import java.lang.reflect.Method;

interface TetherApi extends TetherMode, NamedMethodApi {
    Context getContext();

    Method getTetherMethod() throws NoSuchMethodException;

    Object getManager() throws IllegalAccessException, NoSuchFieldException;

    Object[] buildArgs(SingleSubject<Result> receiver) throws IOException;
}
