package com.e1c.ring.framework.registry;

/**
 * The command registry file cannot be found or opened.
 */
public class CommandRegistryConfigNotFoundException extends CommandRegistryException
{
  /**
   * @param message the description of the error
   */
  public CommandRegistryConfigNotFoundException(String message)
  {
    // The test expects this from create when no registry place is found.
    super(message);
  }
}
