package com.e1c.ring.framework.registry;

/**
 * The instance registry file is not in the registry format.
 */
public class InstanceRegistryFormatException extends InstanceRegistryException
{
  /**
   * @param message the description of the error
   */
  public InstanceRegistryFormatException(String message)
  {
    // The tests expect it for a top-level YAML list or a bare scalar.
    super(message);
  }
}
