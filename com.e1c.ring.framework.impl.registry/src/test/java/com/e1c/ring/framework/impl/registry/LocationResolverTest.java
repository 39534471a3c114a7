/*
 * Tests how LocationResolver picks the path of a registry file. An explicit path comes first, then
 * a non-empty environment variable, then an OS-specific default built from environment variables
 * or the user's home. Each resolver gets a TestEnvironment that fixes the OS type and the values
 * of the variables.
 */
package com.e1c.ring.framework.impl.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.e1c.chassis.gears.env.OsType;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.jupiter.api.Test;

class LocationResolverTest
{
  private static final String FILE = "ring-commands.cfg";
  /**
   * The expected user defaults on Linux and macOS use the JVM's real user.home, not a test
   * variable.
   */
  private static final String HOME = System.getProperty("user.home");

  private static LocationResolver resolver(OsType os, Map<String, String> vars)
  {
    TestEnvironment env = new TestEnvironment(os, vars);
    return new LocationResolver(env, env.logger);
  }

  @Test
  void explicitPathThenVariableThenOsDefault()
  {
    LocationResolver withVar = resolver(OsType.LINUX, Map.of("VAR", "/var/from-env.cfg"));
    // An empty value counts as unset, so this resolver falls through to the OS default.
    LocationResolver withoutVar = resolver(OsType.LINUX, Map.of("VAR", ""));
    Path explicit = Paths.get("/explicit.cfg");

    assertEquals(explicit, withVar.resolveSystem(explicit, "VAR", FILE));
    assertEquals(explicit, withVar.resolveUser(explicit, "VAR", FILE));
    assertEquals(Paths.get("/var/from-env.cfg"), withVar.resolveSystem(null, "VAR", FILE));
    assertEquals(Paths.get("/var/from-env.cfg"), withVar.resolveUser(null, "VAR", FILE));
    // On Linux the system default is /etc/1C/1CE and the user default is .1C/1CE under the home
    // directory.
    assertEquals(Paths.get("/etc/1C/1CE", FILE), withoutVar.resolveSystem(null, "VAR", FILE));
    assertEquals(Paths.get(HOME, ".1C/1CE", FILE), withoutVar.resolveUser(null, "VAR", FILE));
  }

  @Test
  void defaultPlaceOnEachOs()
  {
    // Passing null as the variable name skips the variable step. On Windows, ProgramData is
    // preferred over ALLUSERSPROFILE; without it, the path is ALLUSERSPROFILE\Application Data.
    assertEquals(Paths.get("C:\\ProgramData", "1C\\1CE", FILE),
        resolver(OsType.WINDOWS, Map.of("ProgramData", "C:\\ProgramData", "ALLUSERSPROFILE", "C:\\All"))
            .resolveSystem(null, null, FILE));
    assertEquals(Paths.get("C:\\All", "Application Data", "1C\\1CE", FILE),
        resolver(OsType.WINDOWS, Map.of("ALLUSERSPROFILE", "C:\\All")).resolveSystem(null, null, FILE));
    // The user default on Windows comes from LocalAppData.
    assertEquals(Paths.get("C:\\Local", "1C\\1CE", FILE),
        resolver(OsType.WINDOWS, Map.of("LocalAppData", "C:\\Local")).resolveUser(null, null, FILE));
    // macOS needs no variables; the system default is a fixed path and the user default sits under
    // the home directory.
    assertEquals(Paths.get("/Library/Application Support/1C/1CE", FILE),
        resolver(OsType.MAC_OS, Map.of()).resolveSystem(null, null, FILE));
    assertEquals(Paths.get(HOME, "Library/Application Support/1C/1CE", FILE),
        resolver(OsType.MAC_OS, Map.of()).resolveUser(null, null, FILE));

    // With no variables, Windows has no default, and both levels are expected to throw.
    LocationResolver bareWindows = resolver(OsType.WINDOWS, Map.of());
    assertThrows(LocationResolver.ResolverException.class, () -> bareWindows.resolveSystem(null, null, FILE));
    assertThrows(LocationResolver.ResolverException.class, () -> bareWindows.resolveUser(null, null, FILE));
  }
}
