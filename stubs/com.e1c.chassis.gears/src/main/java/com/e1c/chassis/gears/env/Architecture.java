// Stand-in for 1C's com.e1c.chassis.gears library, which can't be had here: only the members this project calls.
package com.e1c.chassis.gears.env;

/**
 * Processor architectures, named as they are written in configuration files.
 */
public enum Architecture
{
  x86, x86_64;

  /**
   * @return the name of the architecture
   */
  public String getName()
  {
    return name();
  }

  /**
   * Finds an architecture by its name, ignoring case.
   *
   * @param name the name
   * @return the architecture, or {@code null} if the name is unknown
   */
  public static Architecture findByName(String name)
  {
    for (Architecture arch : values())
    {
      if (arch.getName().equalsIgnoreCase(name))
        return arch;
    }
    return null;
  }
}
