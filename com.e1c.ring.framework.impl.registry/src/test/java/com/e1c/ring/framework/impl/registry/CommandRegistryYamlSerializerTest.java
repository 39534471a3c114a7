/*
 * Tests the YAML reader of the command registry. It should turn a map of module names to lists of
 * entries into module ids mapped to jar URIs, drop each invalid entry with a warning, and throw on
 * a repeated module or on text that is not such a map. Every document goes through read, and the
 * warnings are counted from the logger of the shared TestEnvironment.
 */
package com.e1c.ring.framework.impl.registry;

import static com.e1c.chassis.gears.env.Architecture.x86_64;
import static com.e1c.ring.framework.registry.CommandRegistryType.USER;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.e1c.ring.framework.registry.CommandRegistryFormatException;
import com.e1c.ring.framework.registry.DuplicatedModuleException;
import com.e1c.ring.framework.registry.ModuleId;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CommandRegistryYamlSerializerTest
{
  private final TestEnvironment env = new TestEnvironment(null, null);
  /**
   * The serializer logs into env.logger, so whatever it warns about ends up in env.events, where
   * warnings() can count it.
   */
  private final CommandRegistryYamlSerializer serializer = new CommandRegistryYamlSerializer(env.logger);

  private Map<ModuleId, URI> read(String yaml)
  {
    // Every document is read as the USER level, so the expected ids carry USER.
    return serializer.read(USER, new ByteArrayInputStream(yaml.getBytes(UTF_8)));
  }

  @Test
  void readSkipsInvalidEntriesWithAWarning()
  {
    // Only the first entry is valid. The rest cover a bad or absent version, an arch of arm or
    // none, an empty, absent or NUL-holding file, a null list item, a name with a space, and a key
    // with no list. That makes ten rejected items, and the test expects ten warnings.
    Map<ModuleId, URI> modules = read("Good:\n"
        + "  - {version: '1.0', arch: x86_64, file: /opt/good.jar}\n"
        + "  - {version: x1, arch: x86_64, file: /opt/bad-version.jar}\n"
        + "  - {arch: x86_64, file: /opt/no-version.jar}\n"
        + "  - {version: '2.0', arch: arm, file: /opt/bad-arch.jar}\n"
        + "  - {version: '3.0', file: /opt/no-arch.jar}\n"
        + "  - {version: '4.0', arch: x86_64, file: ''}\n"
        + "  - {version: '5.0', arch: x86_64}\n"
        + "  - {version: '6.0', arch: x86_64, file: \"/opt/nul\\0.jar\"}\n"
        + "  -\n"
        + "bad name: [{version: '1.0', arch: x86_64, file: /opt/bad-name.jar}]\n"
        + "empty:\n");

    // The key "Good" is expected back as the lower-case name "good".
    assertEquals(Map.of(PlatformFileCommandRegistryTest.id("good", "1.0", x86_64, USER), Paths.get("/opt/good.jar").toUri()),
        modules);
    // The warnings themselves are the failure message, so a wrong count shows what was logged.
    assertEquals(10, env.warnings().size(), env.warnings().toString());
  }

  @Test
  void readThrowsOnRepeatedModulesAndNonRegistryYaml()
  {
    // The versions '1.0' and '1.00' and the archs x86_64 and X86_64 are expected to name one
    // module, so the second entry is a duplicate.
    assertThrows(DuplicatedModuleException.class, () -> read("alpha:\n"
        + "  - {version: '1.0', arch: x86_64, file: /opt/a.jar}\n"
        + "  - {version: '1.00', arch: X86_64, file: /opt/b.jar}\n"));
    // A top-level sequence, a bare scalar and an unterminated flow sequence each count as not
    // being a registry.
    assertThrows(CommandRegistryFormatException.class, () -> read("- alpha\n- beta\n"));
    assertThrows(CommandRegistryFormatException.class, () -> read("alpha"));
    assertThrows(CommandRegistryFormatException.class, () -> read("alpha: [1, 2\n"));
  }
}
