package com.e1c.ring.framework.registry;

/**
 * Several versions of the module are registered and the query names none.
 */
public class ModuleVersionRequiredException extends CommandRegistryException
{
  /**
   * @param message the description of the error
   */
  public ModuleVersionRequiredException(String message)
  {
    // The caller's text lists the versions, e.g. "Available versions: 1.0, 2.0."
    super(message);
  }
}
