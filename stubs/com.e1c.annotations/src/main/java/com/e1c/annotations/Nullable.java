// Stand-in for 1C's com.e1c.annotations library, which can't be had here: only the annotations this project uses.
package com.e1c.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * The element may be {@code null}.
 */
@Documented
@Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD})
public @interface Nullable
{
}
