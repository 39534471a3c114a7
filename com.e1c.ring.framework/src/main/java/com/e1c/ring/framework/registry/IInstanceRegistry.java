package com.e1c.ring.framework.registry;

import java.util.Collection;
import java.util.List;

/**
 * The registry of component instances; instance names are case-insensitive.
 */
public interface IInstanceRegistry
{
  /**
   * @param instance the instance to register
   * @throws InstanceAlreadyExistsException if an instance of the same name is registered
   */
  void add(Instance instance);

  /**
   * @param name the name of the instance to remove
   * @throws InstanceNotExistException if no instance of the name is registered
   */
  void remove(String name);

  /**
   * @param type the component type
   * @return the instances of the type
   */
  List<Instance> findByType(String type);

  /**
   * @param name the name of the instance
   * @return the instance, or {@code null} if none of the name is registered
   */
  Instance findByName(String name);

  /**
   * @return all the instances
   */
  Collection<Instance> findAll();

  /**
   * Stores the registry.
   *
   * @throws InstanceRegistryStoreException if the registry cannot be stored
   */
  void write();
}
