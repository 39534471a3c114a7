package com.e1c.ring.framework.registry;

/**
 * A component instance in the instance registry file has no type.
 */
public class InstanceWithoutTypeException extends InstanceRegistryException
{
  private final String instanceName;

  /**
   * @param message the description of the error
   * @param instanceName the name of the instance
   */
  public InstanceWithoutTypeException(String message, String instanceName)
  {
    super(message);
    this.instanceName = instanceName;
  }
}
