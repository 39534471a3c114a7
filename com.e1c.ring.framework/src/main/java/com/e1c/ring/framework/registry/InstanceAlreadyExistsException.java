package com.e1c.ring.framework.registry;

/**
 * A component instance of the same name is already registered.
 */
public class InstanceAlreadyExistsException extends InstanceRegistryException
{
  /**
   * @param message the description of the error
   */
  public InstanceAlreadyExistsException(String message)
  {
    super(message);
  }
}
