/*
 * Tests PlatformFileCommandRegistry, which merges a central and a user YAML file into one set of
 * module ids with their jar URIs, answers queries and writes changed levels back. In the fixture,
 * alpha has two versions, Beta has one version in two archs, and gamma 3 x86_64 is in both the
 * central and the user file. The tests cover locating files through variables, case-insensitive
 * names, one error for each kind of unmatched or ambiguous query, and a write-and-reread round
 * trip. The last test checks that creation fails when no location can be resolved.
 */
package com.e1c.ring.framework.impl.registry;

import static com.e1c.chassis.gears.env.Architecture.x86;
import static com.e1c.chassis.gears.env.Architecture.x86_64;
import static com.e1c.ring.framework.registry.CommandRegistryType.CENTRAL;
import static com.e1c.ring.framework.registry.CommandRegistryType.USER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.e1c.chassis.gears.env.Architecture;
import com.e1c.chassis.gears.env.OsType;
import com.e1c.ring.framework.registry.CommandRegistryConfigNotFoundException;
import com.e1c.ring.framework.registry.CommandRegistryType;
import com.e1c.ring.framework.registry.ICommandRegistry;
import com.e1c.ring.framework.registry.ModuleArchitectureNotRegisteredException;
import com.e1c.ring.framework.registry.ModuleArchitectureRequiredException;
import com.e1c.ring.framework.registry.ModuleId;
import com.e1c.ring.framework.registry.ModuleNotRegisteredException;
import com.e1c.ring.framework.registry.ModuleQuery;
import com.e1c.ring.framework.registry.ModuleRegistryRequiredException;
import com.e1c.ring.framework.registry.ModuleVersionNotRegisteredException;
import com.e1c.ring.framework.registry.ModuleVersionRequiredException;
import com.e1c.ring.framework.registry.Version;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

class PlatformFileCommandRegistryTest
{
  /**
   * The test package also uses this text, and after a write the central file must still equal it
   * exactly. Quoting '1.0' keeps YAML from reading it as a number.
   */
  static final String CENTRAL_YAML = "alpha:\n"
      + "  - {version: '1.0', arch: x86_64, file: /opt/alpha-1.jar}\n"
      + "  - {version: '2.0', arch: x86_64, file: /opt/alpha-2.jar}\n"
      + "Beta:\n"
      + "  - {version: 1.0.0, arch: x86, file: /opt/beta-x86.jar}\n"
      + "  - {version: 1.0.0, arch: X86_64, file: /opt/beta-x64.jar}\n"
      + "gamma:\n"
      + "  - {version: '3', arch: x86_64, file: /opt/gamma.jar}\n";

  @TempDir
  Path dir;

  /**
   * This is package-visible because the serializer test also builds its expected id with it.
   */
  static ModuleId id(String name, String version, Architecture arch, CommandRegistryType type)
  {
    return new ModuleId(name, Version.valueOf(version), arch, type);
  }

  /**
   * The files are passed as explicit paths, and the environment has no variables, so nothing is
   * found through the environment.
   */
  private ICommandRegistry registry() throws IOException
  {
    Path central = Files.writeString(dir.resolve("central.cfg"), CENTRAL_YAML);
    Path user = Files.writeString(dir.resolve("user.cfg"), "gamma:\n  - {version: '3', arch: x86_64, file: /home/gamma.jar}\n");
    TestEnvironment env = new TestEnvironment(OsType.LINUX, Map.of());
    return PlatformFileCommandRegistry.create(env, env.logger, central, user);
  }

  @Test
  void createFindsEachLevelThroughItsVariableAndAMissingFileIsEmpty() throws IOException
  {
    Path central = Files.writeString(dir.resolve("central.cfg"), CENTRAL_YAML);
    // The central file is found through CENTRAL_ENV. USER_ENV points to none.cfg, which does not
    // exist, and that level is expected to read as empty.
    TestEnvironment env = new TestEnvironment(OsType.LINUX, Map.of(PlatformFileCommandRegistry.CENTRAL_ENV,
        central.toString(), PlatformFileCommandRegistry.USER_ENV, dir.resolve("none.cfg").toString()));

    // "Beta" is expected as "beta" and X86_64 as x86_64.
    assertEquals(Set.of(id("alpha", "1.0", x86_64, CENTRAL), id("alpha", "2.0", x86_64, CENTRAL),
        id("beta", "1.0.0", x86, CENTRAL), id("beta", "1.0.0", x86_64, CENTRAL), id("gamma", "3", x86_64, CENTRAL)),
        PlatformFileCommandRegistry.create(env, env.logger).getModules());
  }

  @Test
  void findModuleByNameInAnyCaseAndGiveItsSource() throws IOException
  {
    ICommandRegistry registry = registry();
    // Given only the name and the level, "GAMMA" matches gamma, and USER picks the entry from the
    // user file.
    ModuleId gamma = registry.findModule(new ModuleQuery("GAMMA", null, null, USER));

    assertEquals(id("gamma", "3", x86_64, USER), gamma);
    assertEquals(Paths.get("/home/gamma.jar").toUri(), registry.getModuleSource(gamma));
    // beta 1.0.0 x86 is only in the central file, so no level is needed.
    assertEquals(id("beta", "1.0.0", x86, CENTRAL),
        registry.findModule(new ModuleQuery("beta", Version.valueOf("1.0.0"), x86, null)));
  }

  @Test
  void findModuleErrors() throws IOException
  {
    ICommandRegistry registry = registry();

    // Queries in order: an unknown name; alpha with two versions and none given; a version alpha
    // lacks; beta with one version but two archs; alpha 1.0 with no x86 entry; and gamma found in
    // both levels with no level given.
    assertError(ModuleNotRegisteredException.class, "Module \"delta\" is not registered in the command registry.",
        () -> registry.findModule(new ModuleQuery("delta", null, null, null)));
    assertError(ModuleVersionRequiredException.class, "Specify version for module \"alpha\". Available versions: 1.0, 2.0.",
        () -> registry.findModule(new ModuleQuery("alpha", null, null, null)));
    assertError(ModuleVersionNotRegisteredException.class, "Version 3.0 is not registered for module \"alpha\".",
        () -> registry.findModule(new ModuleQuery("alpha", Version.valueOf("3.0"), null, null)));
    assertError(ModuleArchitectureRequiredException.class,
        "Architecture required for module \"beta\" with version 1.0.0.",
        () -> registry.findModule(new ModuleQuery("beta", null, null, null)));
    assertError(ModuleArchitectureNotRegisteredException.class,
        "Architecture \"x86\" is not registered for module \"alpha\" with version 1.0.",
        () -> registry.findModule(new ModuleQuery("alpha", Version.valueOf("1.0"), x86, null)));
    assertError(ModuleRegistryRequiredException.class,
        "Module gamma@3:x86_64 registered in both user and central command registry.",
        () -> registry.findModule(new ModuleQuery("gamma", null, null, null)));
  }

  private static void assertError(Class<? extends RuntimeException> type, String message, Executable call)
  {
    // Messages are compared whole, so each must match exactly, including how the id is written
    // (gamma@3:x86_64) and the listed versions.
    assertEquals(message, assertThrows(type, call).getMessage());
  }

  @Test
  void updateRemoveAndWriteOnlyTheChangedLevel() throws IOException
  {
    Path central = Files.writeString(dir.resolve("central.cfg"), CENTRAL_YAML);
    // Neither the user file nor its folders exist yet; rereading after write expects the file,
    // with delta in it.
    Path user = dir.resolve("new/folder/user.cfg");
    TestEnvironment env = new TestEnvironment(OsType.LINUX, Map.of());
    ICommandRegistry registry = PlatformFileCommandRegistry.create(env, env.logger, central, user);
    ModuleId delta = id("delta", "1.0", x86_64, USER);

    registry.update(delta, Paths.get("/home/delta.jar").toUri());
    // gamma is registered again in the central level with the file it already has, and the next
    // assertion expects the central text unchanged byte for byte.
    registry.update(id("gamma", "3", x86_64, CENTRAL), Paths.get("/opt/gamma.jar").toUri());
    registry.write();

    assertEquals(CENTRAL_YAML, Files.readString(central));
    // Reading the files again must give the same modules, so write kept every entry.
    ICommandRegistry reread = PlatformFileCommandRegistry.create(env, env.logger, central, user);
    assertEquals(registry.getModules(), reread.getModules());
    assertEquals(Paths.get("/home/delta.jar").toUri(), reread.getModuleSource(delta));

    // This removes alpha 2.0 and gives beta x86 a new file. The update for "Alpha" is expected to
    // replace alpha 1.0, because names ignore case.
    reread.remove(id("alpha", "2.0", x86_64, CENTRAL));
    reread.update(id("beta", "1.0.0", x86, CENTRAL), Paths.get("/opt/beta-new.jar").toUri());
    reread.update(id("Alpha", "1.0", x86_64, CENTRAL), Paths.get("/opt/alpha-new.jar").toUri());
    reread.write();
    // A third read confirms that the second round of changes was stored.
    ICommandRegistry third = PlatformFileCommandRegistry.create(env, env.logger, central, user);
    assertEquals(reread.getModules(), third.getModules());
    assertFalse(third.getModules().contains(id("alpha", "2.0", x86_64, CENTRAL)));
    assertEquals(Paths.get("/opt/beta-new.jar").toUri(), third.getModuleSource(id("beta", "1.0.0", x86, CENTRAL)));
    // The lookup with the lower-case id finds the file set through "Alpha".
    assertEquals(Paths.get("/opt/alpha-new.jar").toUri(), third.getModuleSource(id("alpha", "1.0", x86_64, CENTRAL)));
  }

  @Test
  void createFailsWhenNoPlaceCanBeResolved()
  {
    // Windows with no variables gives no default location, and create is expected to report this
    // as CommandRegistryConfigNotFoundException.
    TestEnvironment env = new TestEnvironment(OsType.WINDOWS, Map.of());
    assertThrows(CommandRegistryConfigNotFoundException.class, () -> PlatformFileCommandRegistry.create(env, env.logger));
  }
}
