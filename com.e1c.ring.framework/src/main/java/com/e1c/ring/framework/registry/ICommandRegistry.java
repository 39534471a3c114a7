package com.e1c.ring.framework.registry;

import java.net.URI;
import java.util.Set;

/**
 * The command registry: the Ring modules installed in the central and the user registry.
 */
public interface ICommandRegistry
{
  /**
   * @return the modules of both registry levels
   */
  Set<ModuleId> getModules();

  /**
   * Finds the one module that matches the query.
   *
   * @param query the query
   * @return the module
   * @throws CommandRegistryException if no module or more than one module matches
   */
  ModuleId findModule(ModuleQuery query);

  /**
   * @param moduleId a registered module
   * @return the file of the module
   * @throws CommandRegistryException if the module is not registered
   */
  URI getModuleSource(ModuleId moduleId);

  /**
   * Registers the module, or changes its file.
   *
   * @param moduleId the module
   * @param moduleSource the file of the module
   */
  void update(ModuleId moduleId, URI moduleSource);

  /**
   * Removes the module from its registry level.
   *
   * @param moduleId the module
   */
  void remove(ModuleId moduleId);

  /**
   * Stores the changed registry levels.
   *
   * @throws CommandRegistryStoreException if a level cannot be stored
   */
  void write();
}
