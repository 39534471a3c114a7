package com.e1c.ring.framework.registry;

import com.e1c.ring.framework.definition.CommandFailedException;

/**
 * The text is not a valid version.
 */
public class VersionFormatException extends CommandFailedException
{
  /**
   * @param message the description of the error
   */
  public VersionFormatException(String message)
  {
    super(message);
  }
}
