/*
 * Checks that Version's valueOf, toString, equals, hashCode and compareTo keep the dot-separated
 * number rules.
 */
package com.e1c.ring.framework.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class VersionTest
{
  @Test
  void parsesDotSeparatedNumbersAndGivesTheTextBack()
  {
    assertEquals("2.0.1", Version.valueOf("2.0.1").toString());
    // parseInt drops leading zeros, so both texts hold {1, 2} and are equal.
    assertEquals(Version.valueOf("1.02"), Version.valueOf("1.2"));
    assertEquals(Version.valueOf("1.02").hashCode(), Version.valueOf("1.2").hashCode());
  }

  @Test
  void refusesAnythingElse()
  {
    // 99999999999 matches the pattern but overflows int, and the caught NumberFormatException
    // becomes a VersionFormatException.
    for (String text : new String[] { null, "", "1.", ".1", "1..2", "1.a", "-1", " 1", "v1", "99999999999" })
      assertThrows(VersionFormatException.class, () -> Version.valueOf(text), String.valueOf(text));
  }

  @Test
  void ordersNumberByNumberShorterPrefixFirst()
  {
    List<String> sorted = Stream.of("2", "1.10", "1.2.0", "1", "1.2")
        .map(Version::valueOf).sorted().map(Version::toString).collect(Collectors.toList());
    // 1.2 sorts before 1.2.0 as its prefix, and 1.10 after 1.2.0 because 10 > 2.
    assertEquals(List.of("1", "1.2", "1.2.0", "1.10", "2"), sorted);
  }
}
