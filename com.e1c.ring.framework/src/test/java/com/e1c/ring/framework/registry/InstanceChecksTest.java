/*
 * Calls InstanceChecks directly: valid names and roots must pass without throwing, and each
 * invalid one must throw the matching registry exception.
 */
package com.e1c.ring.framework.registry;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class InstanceChecksTest
{
  @Test
  void acceptsModuleLikeNamesInAnyCase()
  {
    InstanceChecks.checkInstanceName("Main");
    InstanceChecks.checkInstanceName("srv-1_a");
    // Each fails once: a leading digit, hyphen or underscore, an inner space or dot, or a
    // non-ASCII letter; the name becomes the assertion message, so a failure shows which one.
    for (String name : new String[] { "1st", "-a", "_a", "a b", "a.b", "ä" })
      assertThrows(InvalidInstanceNameException.class, () -> InstanceChecks.checkInstanceName(name), name);
  }

  @Test
  void refusesMissingOrInvalidRoots()
  {
    InstanceChecks.checkInstanceRoot("main", "/var/lib/main");
    assertThrows(InvalidInstanceRootException.class, () -> InstanceChecks.checkInstanceRoot("main", null));
    assertThrows(InvalidInstanceRootException.class, () -> InstanceChecks.checkInstanceRoot("main", ""));
    InvalidInstanceRootException ex = assertThrows(InvalidInstanceRootException.class,
        () -> InstanceChecks.checkInstanceRoot("main", "a\0b"));
    // The message must quote the instance name, so the error shows whose root is bad.
    assertTrue(ex.getMessage().contains("\"main\""), ex.getMessage());
  }
}
