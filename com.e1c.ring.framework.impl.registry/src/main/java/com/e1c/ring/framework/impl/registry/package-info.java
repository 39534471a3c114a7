/**
 * Marks every parameter in this package non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com.e1c.ring.framework.impl.registry;

import com.e1c.annotations.ParametersAreNonnullByDefault;
