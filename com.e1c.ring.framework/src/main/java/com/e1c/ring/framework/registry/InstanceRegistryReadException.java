package com.e1c.ring.framework.registry;

/**
 * The instance registry file cannot be read.
 */
public class InstanceRegistryReadException extends InstanceRegistryException
{
  /**
   * @param message the description of the error
   */
  public InstanceRegistryReadException(String message)
  {
    // Only the message is kept; an I/O cause is not stored here.
    super(message);
  }
}
