/*
 * Package-private InvocationHandler that hands each proxy call's proxy, Method and arguments to
 * the stored three-argument function and returns its result unchanged.
 */
package com.fenvolia.taskerm.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

final class PackageInvocationHandler implements InvocationHandler {

  private final kotlin.jvm.functions.Function3 function;

  @Override
  public final Object invoke(Object proxy, Method method, Object[] args) {
    return this.function.invoke(proxy, method, args);
  }


  PackageInvocationHandler(kotlin.jvm.functions.Function3 function) {
    super();
    this.function = function;
  }
}
