package com.e1c.ring.framework.registry;

import com.e1c.chassis.gears.env.Architecture;

import java.util.Objects;

/**
 * The identifier of a registered module: its name (case-insensitive, kept in lower case), version, architecture
 * and registry level.
 */
public final class ModuleId
{
  private final String name;
  private final Version version;
  private final Architecture architecture;
  private final CommandRegistryType registryType;

  /**
   * @param name the name of the module
   * @param version the version of the module
   * @param architecture the architecture of the module
   * @param registryType the registry level the module is registered in
   */
  public ModuleId(String name, Version version, Architecture architecture, CommandRegistryType registryType)
  {
    // Lower-casing here makes equals and hashCode ignore the case of the name, so "Alpha" and
    // "alpha" are the same key. A null name throws.
    this.name = name.toLowerCase();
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

  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof ModuleId))
      return false;
    ModuleId other = (ModuleId)obj;
    // The registry level is part of identity, so one module in both central and user gives two
    // different ids.
    return name.equals(other.name) && version.equals(other.version) && architecture == other.architecture
        && registryType == other.registryType;
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(name, version, architecture, registryType);
  }

  /**
   * @return {@code name@version:architecture}
   */
  @Override
  public String toString()
  {
    // The level is left out, so ids of both levels print alike, e.g. gamma@3:x86_64.
    return name + "@" + version + ":" + architecture.getName();
  }
}
