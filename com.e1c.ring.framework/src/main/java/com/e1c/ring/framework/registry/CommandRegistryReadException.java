package com.e1c.ring.framework.registry;

/**
 * The command registry file cannot be read.
 */
public class CommandRegistryReadException extends CommandRegistryException
{
  /**
   * @param message the description of the error
   */
  public CommandRegistryReadException(String message)
  {
    // Only the message is passed on; an I/O cause is not stored here.
    super(message);
  }
}
