package com.e1c.ring.framework.registry;

/**
 * The command registry cannot be written.
 */
public class CommandRegistryStoreException extends CommandRegistryException
{
  /**
   * @param message the description of the error
   */
  public CommandRegistryStoreException(String message)
  {
    super(message);
  }
}
