package com.e1c.ring.framework.definition;

/**
 * A command of the Ring framework failed; the root of the framework's exceptions.
 */
public class CommandFailedException extends RuntimeException
{
  /**
   * @param message the description of the failure
   */
  public CommandFailedException(String message)
  {
    super(message);
  }

  /**
   * @param message the description of the failure
   * @param cause the cause of the failure
   */
  public CommandFailedException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
