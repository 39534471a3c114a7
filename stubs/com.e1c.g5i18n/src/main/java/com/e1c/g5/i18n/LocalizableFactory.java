// Stand-in for 1C's com.e1c.g5i18n library, which can't be had here: only the members this project calls.
package com.e1c.g5.i18n;

import java.lang.reflect.Proxy;
import java.text.MessageFormat;

/**
 * Creates the implementations of {@link Localizable} interfaces.
 */
public final class LocalizableFactory
{
  private LocalizableFactory()
  {
  }

  /**
   * @param type a {@link Localizable} interface
   * @return an implementation whose every method formats its {@link DefaultString} with the call's arguments
   */
  public static <T> T create(Class<T> type)
  {
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
        (proxy, method, args) -> MessageFormat.format(method.getAnnotation(DefaultString.class).value(), args)));
  }
}
