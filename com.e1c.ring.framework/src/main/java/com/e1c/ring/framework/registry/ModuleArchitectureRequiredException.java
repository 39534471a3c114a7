package com.e1c.ring.framework.registry;

/**
 * Several architectures of the module version are registered and the query names none.
 */
public class ModuleArchitectureRequiredException extends CommandRegistryException
{
  /**
   * @param message the description of the error
   */
  public ModuleArchitectureRequiredException(String message)
  {
    // Example from the tests: beta 1.0.0 is registered for both x86 and x86_64.
    super(message);
  }
}
