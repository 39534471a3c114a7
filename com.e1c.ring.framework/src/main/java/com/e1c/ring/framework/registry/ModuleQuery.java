package com.e1c.ring.framework.registry;

import com.e1c.chassis.gears.env.Architecture;

/**
 * A query for a registered module: its name, and optionally its version, architecture and registry level.
 */
public final class ModuleQuery
{
  private final String name;
  private final Version version;
  private final Architecture architecture;
  private final CommandRegistryType registryType;

  /**
   * @param name the name of the module, not {@code null} or empty
   * @param version the version, or {@code null} for any
   * @param architecture the architecture, or {@code null} for any
   * @param registryType the registry level, or {@code null} for any
   */
  public ModuleQuery(String name, Version version, Architecture architecture, CommandRegistryType registryType)
  {
    if (name == null || name.isEmpty())
      throw new IllegalArgumentException("name must not be null or empty");
    this.name = name;
    this.version = version;
    this.architecture = architecture;
    this.registryType = registryType;
  }

  public String getName()
  {
    return name;
  }

  public Version getVersion()
  {
    return version;
  }

  public Architecture getArchitecture()
  {
    return architecture;
  }

  public CommandRegistryType getRegistryType()
  {
    return registryType;
  }
}
