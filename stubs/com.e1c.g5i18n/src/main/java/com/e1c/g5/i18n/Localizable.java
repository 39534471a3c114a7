// Stand-in for 1C's com.e1c.g5i18n library, which can't be had here: only the members this project calls.
package com.e1c.g5.i18n;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks an interface whose methods give localized messages.
 */
@Documented
@Target(ElementType.TYPE)
public @interface Localizable
{
}
