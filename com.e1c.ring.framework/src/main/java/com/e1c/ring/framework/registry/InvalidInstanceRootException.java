package com.e1c.ring.framework.registry;

/**
 * The directory of a component instance is not valid.
 */
public class InvalidInstanceRootException extends InstanceRegistryException
{
  /**
   * @param message the description of the error
   */
  public InvalidInstanceRootException(String message)
  {
    super(message);
  }
}
