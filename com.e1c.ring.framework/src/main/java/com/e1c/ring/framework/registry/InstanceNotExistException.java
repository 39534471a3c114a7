package com.e1c.ring.framework.registry;

/**
 * No component instance of the name is registered.
 */
public class InstanceNotExistException extends InstanceRegistryException
{
  /**
   * @param message the description of the error
   */
  public InstanceNotExistException(String message)
  {
    super(message);
  }
}
