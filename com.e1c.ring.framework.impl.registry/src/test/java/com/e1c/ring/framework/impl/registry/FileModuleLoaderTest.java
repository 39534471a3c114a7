/*
 * Tests that FileModuleLoader loads a Ring module jar into a module layer of its own, not the boot
 * layer, and that it reports each load failure as a ModuleLoadException carrying the module's
 * name. The jars are built at run time in a JUnit temporary directory, using the JDK's javac and
 * jar tools found through ToolProvider. Each jar's manifest main attributes hold the E1C-Ring-*
 * keys the loader reads.
 */
package com.e1c.ring.framework.impl.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.chassis.gears.env.Architecture;
import com.e1c.ring.framework.definition.IModule;
import com.e1c.ring.framework.registry.CommandRegistryType;
import com.e1c.ring.framework.registry.ModuleId;
import com.e1c.ring.framework.registry.Version;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.spi.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileModuleLoaderTest
{
  /**
   * Every load in these tests uses this id, so each ModuleLoadException is expected to carry the
   * name "sample".
   */
  private static final ModuleId ID = new ModuleId("sample", Version.valueOf("1.0"), Architecture.x86_64,
      CommandRegistryType.CENTRAL);

  @TempDir
  Path dir;

  /**
   * The boot layer is given as the parent, and the first test checks that the loaded class ends up
   * outside it.
   */
  private final FileModuleLoader loader = new FileModuleLoader(new TestEnvironment(null, null).logger, ModuleLayer.boot());

  private static void run(String tool, String... args)
  {
    // orElseThrow fails with NoSuchElementException if the runtime has no such tool; a non-zero
    // exit code fails the assertion, with the tool name as its message.
    assertEquals(0, ToolProvider.findFirst(tool).orElseThrow().run(System.out, System.err, args), tool);
  }

  /** Makes a jar of the classes with the manifest's main attributes. */
  private Path jar(String name, Path classes, String attributes) throws IOException
  {
    // The manifest goes to dir/name.mf and the jar to dir/name/name.jar, one folder per jar.
    Path manifest = Files.writeString(dir.resolve(name + ".mf"), attributes);
    Path jar = Files.createDirectories(dir.resolve(name)).resolve(name + ".jar");
    // The -C option with "." packs the whole classes tree at the root of the jar.
    run("jar", "--create", "--file", jar.toString(), "--manifest", manifest.toString(), "-C", classes.toString(), ".");
    return jar;
  }

  @Test
  void loadsTheModuleIntoALayerOfItsOwn() throws IOException
  {
    Path src = Files.createDirectories(dir.resolve("src/sample/ring"));
    // module-info.java sits two levels above src/sample/ring, at the source root; it requires the
    // framework module because SampleModule implements IModule.
    Path info = Files.writeString(src.resolve("../../module-info.java"),
        "module sample.ring { requires com.e1c.ring.framework; exports sample.ring; }");
    Path type = Files.writeString(src.resolve("SampleModule.java"),
        "package sample.ring; public class SampleModule implements com.e1c.ring.framework.definition.IModule {}");
    Path classes = dir.resolve("classes");
    // jdk.module.path is the module path the test JVM was started with, which lets javac resolve
    // com.e1c.ring.framework.
    run("javac", "--module-path", System.getProperty("jdk.module.path"), "-d", classes.toString(), info.toString(),
        type.toString());
    // Every manifest line ends in a newline, because a manifest drops a final line that has none.
    Path jar = jar("sample", classes, "E1C-Ring-Module: sample.ring.SampleModule\nE1C-Ring-Module-Path: sample.ring\n"
        + "E1C-Ring-Module-Spec-Version: 2\nE1C-Ring-Use-Native: true\n");

    IModuleInstance instance = loader.loadModule(ID, jar.toUri());
    IModule module = instance.getModule();
    assertEquals("sample.ring.SampleModule", module.getClass().getName());
    // A layer other than the boot layer shows that the module got a layer of its own.
    assertNotSame(ModuleLayer.boot(), module.getClass().getModule().getLayer());
    // A second call is expected to return the same object, not a new instance.
    assertSame(module, instance.getModule());
    assertTrue(instance.getModuleContext().isUseNative());
    instance.close();
    // After close, the instance no longer hands out its module.
    assertThrows(IllegalStateException.class, instance::getModule);
  }

  @Test
  void eachLoadErrorIsAModuleLoadException() throws IOException
  {
    // The error jars are packed from this empty folder, so they hold a manifest and no classes.
    Path empty = Files.createDirectories(dir.resolve("empty"));
    String module = "E1C-Ring-Module: sample.ring.SampleModule\nE1C-Ring-Module-Path: sample.ring\n";
    // Each location maps to a part of the expected message: an http URI, a file that does not
    // exist, no E1C-Ring-Module attribute, and a spec version that is absent (quoted as "null"),
    // 1, or not a number.
    Map<URI, String> errors = Map.of(
        URI.create("http://localhost/sample.jar"), "Unsupported module location",
        dir.resolve("missing.jar").toUri(), "does not exist",
        jar("noclass", empty, "E1C-Ring-Module-Spec-Version: 2\nE1C-Ring-Module-Path: sample.ring\n").toUri(),
        "does not contains attribute E1C-Ring-Module.",
        jar("nospec", empty, module).toUri(), "version \"null\"",
        jar("spec1", empty, module + "E1C-Ring-Module-Spec-Version: 1\n").toUri(), "version \"1\"",
        jar("specx", empty, module + "E1C-Ring-Module-Spec-Version: two\n").toUri(), "version \"two\"");

    for (Map.Entry<URI, String> error : errors.entrySet())
    {
      ModuleLoadException ex = assertThrows(ModuleLoadException.class, () -> loader.loadModule(ID, error.getKey()));
      assertEquals("sample", ex.getName());
      // The check is a substring match, and the full message is shown on failure.
      assertTrue(ex.getMessage().contains(error.getValue()), ex.getMessage());
    }
  }
}
