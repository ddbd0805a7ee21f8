/*
 * Adapts a three-argument function into a reflection InvocationHandler. Each call on the proxy
 * passes the proxy, the Method and the argument array to the function and returns whatever it
 * returns.
 */
package com.fenvolia.taskerm.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class FunctionInvocationHandler implements InvocationHandler {

  private final kotlin.jvm.functions.Function3 function;


  @Override
  public final Object invoke(Object proxy, Method method,
      Object[] args) {
    return function.invoke(proxy, method, args);
  }


  public FunctionInvocationHandler(kotlin.jvm.functions.Function3 function) {
    super();
    this.function = function;
  }
}
