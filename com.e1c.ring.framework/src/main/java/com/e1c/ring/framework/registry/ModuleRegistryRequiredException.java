package com.e1c.ring.framework.registry;

/**
 * The module is registered in both the central and the user registry and the query names neither.
 */
public class ModuleRegistryRequiredException extends CommandRegistryException
{
  /**
   * @param message the description of the error
   */
  public ModuleRegistryRequiredException(String message)
  {
    // Example: gamma@3:x86_64 is in both levels and the query names neither.
    super(message);
  }
}
