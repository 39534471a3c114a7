package com.e1c.ring.framework.registry;

import com.e1c.ring.framework.definition.CommandFailedException;

/**
 * An error of the command registry.
 */
public class CommandRegistryException extends CommandFailedException
{
  /**
   * @param message the description of the error
   */
  public CommandRegistryException(String message)
  {
    super(message);
  }
}
