// Stand-in for 1C's com.e1c.chassis.gears library, which can't be had here: only the members this project calls.
package com.e1c.chassis.gears.env;

/**
 * The environment a command runs in: its operating system and its environment variables.
 */
public interface IEnvironment
{
  /**
   * @return the operating system
   */
  OsType getOsType();

  /**
   * @param name the name of the environment variable
   * @return its value, or {@code null} if it is not set
   */
  String getEnv(String name);
}
