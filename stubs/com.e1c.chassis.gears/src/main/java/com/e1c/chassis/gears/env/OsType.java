// Stand-in for 1C's com.e1c.chassis.gears library, which can't be had here: only the members this project calls.
package com.e1c.chassis.gears.env;

/**
 * Operating system families.
 */
public enum OsType
{
  WINDOWS, LINUX, MAC_OS
}
