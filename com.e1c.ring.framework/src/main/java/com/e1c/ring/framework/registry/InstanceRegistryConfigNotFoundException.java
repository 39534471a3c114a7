package com.e1c.ring.framework.registry;

/**
 * The instance registry file cannot be found or opened.
 */
public class InstanceRegistryConfigNotFoundException extends InstanceRegistryException
{
  /**
   * @param message the description of the error
   */
  public InstanceRegistryConfigNotFoundException(String message)
  {
    // Only the message is kept; the class alone marks a missing file.
    super(message);
  }
}
