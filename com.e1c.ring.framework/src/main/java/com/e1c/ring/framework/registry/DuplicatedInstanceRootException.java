package com.e1c.ring.framework.registry;

/**
 * Two component instances in the instance registry file share a directory.
 */
public class DuplicatedInstanceRootException extends InstanceRegistryException
{
  private final String instanceName;
  private final String path;

  /**
   * @param message the description of the error
   * @param instanceName the name of the instance whose directory is already taken
   * @param path the directory
   */
  public DuplicatedInstanceRootException(String message, String instanceName, String path)
  {
    super(message);
    this.instanceName = instanceName;
    this.path = path;
  }
}
