/*
 * Prints the modules in the platform command registry, sorted by their text form, each with its
 * registry level and source. If a module name is given, it finds that module by name alone, loads
 * it from its source through the boot module layer, prints its module's class and closes it again.
 * It then prints the registered component instances sorted by their lower-case names. Both
 * registries are built from the same environment and logger.
 */
package com.e1c.ring.framework.example;

import com.e1c.chassis.gears.env.IEnvironment;
import com.e1c.chassis.gears.env.OsType;
import com.e1c.g5.i18n.DefaultString;
import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;
import com.e1c.ring.framework.impl.registry.FileModuleLoader;
import com.e1c.ring.framework.impl.registry.IModuleInstance;
import com.e1c.ring.framework.impl.registry.PlatformFileCommandRegistry;
import com.e1c.ring.framework.impl.registry.PlatformFileInstanceRegistry;
import com.e1c.ring.framework.registry.ICommandRegistry;
import com.e1c.ring.framework.registry.Instance;
import com.e1c.ring.framework.registry.ModuleId;
import com.e1c.ring.framework.registry.ModuleQuery;

import java.io.IOException;
import java.util.Comparator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Does the Ring launcher's part: prints the registered modules, loads the module named on the command line
 * and prints the class of its module, then prints the component instances.
 */
public final class Example
{
  private Example()
  {
  }

  /**
   * @param args the name of a registered module to load, optional
   * @throws IOException if the loaded module cannot be closed
   */
  public static void main(String[] args) throws IOException
  {
    IEnvironment env = new SystemEnvironment();
    Logger logger = LoggerFactory.getLogger(Example.class);

    ICommandRegistry commands = PlatformFileCommandRegistry.create(env, logger);
    System.out.println(IMessagesList.Messages.modules());
    commands.getModules().stream().sorted(Comparator.comparing(ModuleId::toString)).forEach(id -> System.out
        .println(IMessagesList.Messages.module(id, id.getRegistryType(), commands.getModuleSource(id))));

    if (args.length > 0)
    {
      // Version, architecture and registry level are null, so the query leaves them open and
      // findModule decides which match is returned.
      ModuleId id = commands.findModule(new ModuleQuery(args[0], null, null, null));
      // try-with-resources closes the loaded module right after its class is printed, and a
      // failure to close surfaces as the IOException that main declares.
      try (IModuleInstance instance = new FileModuleLoader(logger, ModuleLayer.boot()).loadModule(id,
          commands.getModuleSource(id)))
      {
        System.out.println(IMessagesList.Messages.loaded(id, instance.getModule().getClass().getName()));
      }
    }

    System.out.println(IMessagesList.Messages.instances());
    PlatformFileInstanceRegistry.create(env, logger).findAll().stream().sorted(Comparator.comparing(Instance::getName))
        .forEach(i -> System.out.println(IMessagesList.Messages.instance(i.getName(), i.getComponent(), i.getRoot())));
  }

  /**
   * The environment of this process: {@code os.name} and {@link System#getenv(String)}.
   */
  private static final class SystemEnvironment implements IEnvironment
  {
    @Override
    public OsType getOsType()
    {
      // The name is lowered and matched by prefix, so "Windows 11" gives WINDOWS and "Mac OS X"
      // gives MAC_OS. Any other name falls back to LINUX.
      String os = System.getProperty("os.name").toLowerCase();
      if (os.startsWith("windows"))
        return OsType.WINDOWS;
      return os.startsWith("mac") ? OsType.MAC_OS : OsType.LINUX;
    }

    @Override
    public String getEnv(String name)
    {
      // An unset variable yields null, as System.getenv returns.
      return System.getenv(name);
    }
  }

  @Localizable
  interface IMessagesList
  {
    IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

    @DefaultString("Registered modules:")
    String modules();

    @DefaultString("  {0} ({1}): {2}")
    String module(ModuleId moduleId, Object registryType, Object source);

    @DefaultString("Loaded module {0}: {1}")
    String loaded(ModuleId moduleId, String className);

    @DefaultString("Component instances:")
    String instances();

    @DefaultString("  {0} ({1}): {2}")
    String instance(String name, String type, Object root);
  }
}
