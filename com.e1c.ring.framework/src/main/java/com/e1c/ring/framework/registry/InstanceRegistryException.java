package com.e1c.ring.framework.registry;

import com.e1c.ring.framework.definition.CommandFailedException;

/**
 * An error of the component instance registry.
 */
public class InstanceRegistryException extends CommandFailedException
{
  /**
   * @param message the description of the error
   */
  public InstanceRegistryException(String message)
  {
    // This is the base of the instance registry errors. Each subclass passes only a message.
    super(message);
  }
}
