package com.e1c.ring.framework.registry;

/**
 * No module of the name asked for is registered.
 */
public class ModuleNotRegisteredException extends CommandRegistryException
{
  /**
   * @param message the description of the error
   */
  public ModuleNotRegisteredException(String message)
  {
    // The tests expect it for an unknown name even when no version is given.
    super(message);
  }
}
