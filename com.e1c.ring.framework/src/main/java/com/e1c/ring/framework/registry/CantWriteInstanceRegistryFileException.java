package com.e1c.ring.framework.registry;

import java.nio.file.Path;

/**
 * The instance registry file cannot be written.
 */
public class CantWriteInstanceRegistryFileException extends InstanceRegistryStoreException
{
  private final transient Path file;

  /**
   * @param message the description of the error
   * @param file the file that cannot be written
   */
  public CantWriteInstanceRegistryFileException(String message, Path file)
  {
    super(message);
    this.file = file;
  }
}
