package com.e1c.ring.framework.registry;

/**
 * The command registry file is not in the registry format.
 */
public class CommandRegistryFormatException extends CommandRegistryException
{
  /**
   * @param message the description of the error
   */
  public CommandRegistryFormatException(String message)
  {
    // Only the message is kept; no underlying cause is attached.
    super(message);
  }
}
