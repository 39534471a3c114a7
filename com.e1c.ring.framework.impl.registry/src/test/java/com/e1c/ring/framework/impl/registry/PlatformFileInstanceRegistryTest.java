/*
 * Tests the instance registry: PlatformFileInstanceRegistry backed by a YAML file located through
 * ENV, the in-memory SimpleInstanceRegistry, and InstanceRegistryYamlSerializer. Instances are
 * keyed by their lower-cased name. The tests cover case-insensitive lookup, filtering by component
 * type, a round trip through the file, refused operations, and which bad entries are skipped with
 * a warning and which throw.
 */
package com.e1c.ring.framework.impl.registry;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.e1c.chassis.gears.env.OsType;
import com.e1c.ring.framework.registry.DuplicatedInstanceRootException;
import com.e1c.ring.framework.registry.IInstanceRegistry;
import com.e1c.ring.framework.registry.Instance;
import com.e1c.ring.framework.registry.InstanceAlreadyExistsException;
import com.e1c.ring.framework.registry.InstanceNotExistException;
import com.e1c.ring.framework.registry.InstanceRegistryFormatException;
import com.e1c.ring.framework.registry.InstanceWithoutTypeException;

import java.io.ByteArrayInputStream;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlatformFileInstanceRegistryTest
{
  /**
   * One environment for the whole test; read logs into its logger, so env.warnings() counts what
   * read warned about.
   */
  private final TestEnvironment env = new TestEnvironment(OsType.LINUX, Map.of());

  private static Set<String> describe(Collection<Instance> instances)
  {
    // Instance defines no equals, so instances are compared as "name type root" strings in a set,
    // where order does not matter.
    return instances.stream().map(i -> i.getName() + " " + i.getComponent() + " " + i.getRoot())
        .collect(Collectors.toSet());
  }

  private Set<Instance> read(String yaml)
  {
    return new InstanceRegistryYamlSerializer(env.logger).read(new ByteArrayInputStream(yaml.getBytes(UTF_8)));
  }

  @Test
  void createAddFindRemoveAndWriteBack(@TempDir Path dir)
  {
    // The folder "new" does not exist, and the file is found only through the ENV variable.
    Path file = dir.resolve("new/server-instances.cfg");
    TestEnvironment withVar = new TestEnvironment(OsType.LINUX,
        Map.of(PlatformFileInstanceRegistry.ENV, file.toString()));
    IInstanceRegistry registry = PlatformFileInstanceRegistry.create(withVar, withVar.logger);

    // The Instance constructor stores "Main" as "main".
    Instance main = new Instance("server", "Main", "/srv/main");
    registry.add(main);
    registry.add(new Instance("server", "backup", "/srv/backup"));
    registry.add(new Instance("web", "front", "/srv/front"));
    // assertSame checks that lookup returns the very object that was added, whatever the case of
    // the name.
    assertSame(main, registry.findByName("main"));
    assertSame(main, registry.findByName("MAIN"));
    assertEquals(Set.of("main server /srv/main", "backup server /srv/backup"), describe(registry.findByType("server")));
    // Removing "Main" drops the instance stored as "main".
    registry.remove("Main");
    assertNull(registry.findByName("main"));
    registry.write();

    // The file is read back through an explicit path, with no variable set; main is gone and the
    // web instance is kept.
    assertEquals(Set.of("backup server /srv/backup", "front web /srv/front"),
        describe(PlatformFileInstanceRegistry.create(env, env.logger, file).findAll()));
  }

  @Test
  void simpleRegistryRefusesDuplicatesUnknownNamesAndWrite()
  {
    SimpleInstanceRegistry registry = new SimpleInstanceRegistry(Set.of(new Instance("server", "main", "/srv/main")),
        env.logger);

    assertEquals(List.of("main"), registry.findByType("server").stream().map(Instance::getName).collect(Collectors.toList()));
    // "MAIN" clashes with "main" even though the type and root differ.
    assertThrows(InstanceAlreadyExistsException.class, () -> registry.add(new Instance("web", "MAIN", "/srv/web")));
    assertThrows(InstanceNotExistException.class, () -> registry.remove("backup"));
    // This registry has no file, and write is expected to be refused.
    assertThrows(UnsupportedOperationException.class, registry::write);
  }

  @Test
  void readSkipsInvalidNamesAndRootsWithAWarning()
  {
    // The entries are a valid one; a blank name and "1st", which fail the name pattern because a
    // name must start with a letter; an empty path; and no path. The test expects only main to be
    // kept and three warnings.
    Set<Instance> instances = read("main: {type: server, path: /srv/main}\n"
        + "' ': {type: server, path: /srv/blank}\n"
        + "1st: {type: server, path: /srv/first}\n"
        + "noroot: {type: server, path: ''}\n"
        + "nopath: {type: server}\n");

    assertEquals(Set.of("main server /srv/main"), describe(instances));
    assertEquals(3, env.warnings().size(), env.warnings().toString());
  }

  @Test
  void readThrowsOnMissingTypeRepeatedRootAndNonRegistryYaml()
  {
    // A missing type throws rather than being skipped, and so does a key with no value.
    assertThrows(InstanceWithoutTypeException.class, () -> read("main: {path: /srv/main}\n"));
    assertThrows(InstanceWithoutTypeException.class, () -> read("main:\n"));
    // Two names with the same path /srv/x throw, even though their types differ.
    assertThrows(DuplicatedInstanceRootException.class,
        () -> read("main: {type: server, path: /srv/x}\nother: {type: web, path: /srv/x}\n"));
    // A top-level sequence or a bare scalar is not an instance registry.
    assertThrows(InstanceRegistryFormatException.class, () -> read("- main\n- other\n"));
    assertThrows(InstanceRegistryFormatException.class, () -> read("main"));
  }
}
