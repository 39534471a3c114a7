// Stand-in for 1C's com.e1c.chassis.gears library, which can't be had here: only the members this project calls.
package com.e1c.chassis.gears.env;

/**
 * The operating system is not supported.
 */
public class UnsupportedOsException extends RuntimeException
{
}
