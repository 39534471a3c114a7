package com.e1c.ring.framework.registry;

/**
 * The architecture asked for is not registered for the module version.
 */
public class ModuleArchitectureNotRegisteredException extends CommandRegistryException
{
  /**
   * @param message the description of the error
   */
  public ModuleArchitectureNotRegisteredException(String message)
  {
    // Example from the tests: x86 asked of alpha 1.0, which has only x86_64.
    super(message);
  }
}
