package com.e1c.ring.framework.registry;

/**
 * The command registry file holds the same module, version and architecture more than once.
 */
public class DuplicatedModuleException extends CommandRegistryException
{
  private final ModuleId moduleId;

  /**
   * @param message the description of the error
   * @param moduleId the repeated module
   */
  public DuplicatedModuleException(String message, ModuleId moduleId)
  {
    super(message);
    this.moduleId = moduleId;
  }
}
