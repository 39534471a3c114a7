// Stand-in for 1C's com.e1c.g5i18n library, which can't be had here: only the members this project calls.
package com.e1c.g5.i18n;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The message of a {@link Localizable} method, a {@link java.text.MessageFormat} pattern over its arguments.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DefaultString
{
  /**
   * @return the message pattern
   */
  String value();
}
