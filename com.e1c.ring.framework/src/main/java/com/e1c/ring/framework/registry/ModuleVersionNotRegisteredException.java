package com.e1c.ring.framework.registry;

/**
 * The version asked for is not registered for the module.
 */
public class ModuleVersionNotRegisteredException extends CommandRegistryException
{
  /**
   * @param message the description of the error
   */
  public ModuleVersionNotRegisteredException(String message)
  {
    // Example from the tests: 3.0 asked of alpha, which has only 1.0 and 2.0.
    super(message);
  }
}
