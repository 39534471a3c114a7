package com.e1c.ring.framework.registry;

/**
 * The instance registry cannot be written.
 */
public class InstanceRegistryStoreException extends InstanceRegistryException
{
  /**
   * @param message the description of the error
   */
  public InstanceRegistryStoreException(String message)
  {
    super(message);
  }
}
