package com.e1c.ring.framework.registry;

/**
 * The name of a component instance is not valid.
 */
public class InvalidInstanceNameException extends InstanceRegistryException
{
  /**
   * @param message the description of the error
   */
  public InvalidInstanceNameException(String message)
  {
    super(message);
  }
}
