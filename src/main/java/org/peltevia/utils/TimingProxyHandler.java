/*
 * Wraps an object in a dynamic proxy that forwards every interface call to it and logs a warning
 * when a call takes longer than 100 ms. wrap builds the proxy with this handler, and invoke times
 * each call around a reflective invocation.
 */
package org.peltevia.utils;

import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class TimingProxyHandler implements InvocationHandler {
  private static final String TAG = TimingProxyHandler.class.getSimpleName();

  private static final long SLOW_CALL_THRESHOLD = 100L;

  /**
   * The proxy implements only the interfaces declared directly by the object's class, not those
   * inherited from superclasses, and must be cast to one of them.
   */
  public static Object wrap(Object object) {
    Object proxied = Proxy.newProxyInstance(
        object.getClass().getClassLoader(),
        object.getClass().getInterfaces(),
        new TimingProxyHandler(object));
    return proxied;
  }

  private Object target;

  private TimingProxyHandler(Object target) {
    this.target = target;
  }

  /**
   * Also receives the proxy's equals, hashCode and toString, which are forwarded to target like
   * any other call.
   */
  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    long t0 = System.nanoTime();
    Object result;
    try {
      result = method.invoke(target, args);
    } catch (InvocationTargetException e) {
      // Unwraps the reflection wrapper so callers receive the target's own exception. Calls that
      // throw are neither timed nor logged.
      throw e.getCause();
    }
    // Integer division truncates to whole milliseconds. A 100.9 ms call gives 100, and since the
    // test below is strict it logs nothing.
    long dt = (System.nanoTime() - t0) / 1000000;

    if (dt > SLOW_CALL_THRESHOLD) {
      Log.w(TAG, method.getName() + " took " + dt + " ms");
    }
    return result;
  }
}
