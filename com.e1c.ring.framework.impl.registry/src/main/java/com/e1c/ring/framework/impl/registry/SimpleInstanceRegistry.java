/*
 * Keeps component instances in memory in a sorted map keyed by name. The map is filled from a set
 * at construction and changed through add and remove. Name lookups lower-case the given name
 * first, and type lookups scan a copy of all values. Nothing is persisted here: write throws, and
 * subclasses such as PlatformFileInstanceRegistry reuse the protected map and logger to save.
 */
package com.e1c.ring.framework.impl.registry;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.ring.framework.definition.CommandFailedException;
import com.e1c.ring.framework.registry.IInstanceRegistry;
import com.e1c.ring.framework.registry.Instance;
import com.e1c.ring.framework.registry.InstanceAlreadyExistsException;
import com.e1c.ring.framework.registry.InstanceNotExistException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import net.jcip.annotations.NotThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Простая реализация {@link IInstanceRegistry}
 */
@NotThreadSafe
public class SimpleInstanceRegistry implements IInstanceRegistry
{
  /**
   * Protected so that subclasses log through the same logger; PlatformFileInstanceRegistry uses it
   * when writing.
   */
  protected Logger logger;
  /**
   * TreeMap keeps keys in natural String order; subclasses read values() directly when saving.
   */
  protected SortedMap<String, Instance> instances = new TreeMap<>();

  /**
   * Создает новый экземпляр класса c пустым набором инстансов
   */
  public SimpleInstanceRegistry()
  {
    // getClass() gives the runtime class, so a subclass logs under its own name.
    this.logger = LoggerFactory.getLogger(getClass());
  }

  /**
   * Создает новый экземпляр класса на основе заданного набора.
   *
   * @param instances набор инстансов
   */
  public SimpleInstanceRegistry(Set<Instance> instances)
  {
    if (instances == null)
      throw new IllegalArgumentException("instances must not be null"); //$NON-NLS-1$

    this.logger = LoggerFactory.getLogger(getClass());
    // Instances sharing a name collapse to one entry, the last one the set's iteration yields.
    instances.forEach((i) -> this.instances.put(i.getName(), i));
  }

  /**
   * Создает новый экземпляр класса на основе заданного набора и логгера.
   *
   * @param instances набор инстансов
   * @param logger логгер
   */
  public SimpleInstanceRegistry(Set<Instance> instances, Logger logger)
  {
    if (instances == null)
      throw new IllegalArgumentException("instances must not be null"); //$NON-NLS-1$

    if (logger == null)
      throw new IllegalArgumentException("logger must not be null"); //$NON-NLS-1$

    this.logger = logger;
    instances.forEach((i) -> this.instances.put(i.getName(), i));
  }

  @Override
  public void add(@Nonnull Instance instance) throws CommandFailedException
  {
    if (instance == null)
      throw new IllegalArgumentException("instance must not be null"); //$NON-NLS-1$

    String name = instance.getName();

    // The name is checked exactly as getName returns it, without lower-casing; a taken name raises
    // InstanceAlreadyExistsException.
    if (instances.get(name) != null)
      throw new InstanceAlreadyExistsException(
          InstanceRegistryYamlSerializer.IMessagesList.Messages.instanceAlreadyExist(name));

    instances.put(name, instance);
  }

  @Override
  public void remove(@Nonnull String name) throws InstanceNotExistException
  {
    if (name == null || name.isEmpty())
      throw new IllegalArgumentException("Instance name must not be null or empty"); //$NON-NLS-1$

    // Both the check and the removal use the lower-cased key, e.g. "Srv" looks up and removes
    // "srv".
    if (findByName(name) == null)
      throw new InstanceNotExistException(
          InstanceRegistryYamlSerializer.IMessagesList.Messages.instanceMustExist(name));

    instances.remove(name.toLowerCase());
  }

  @Nonnull
  @Override
  public List<Instance> findByType(@Nonnull String type)
  {
    if (type == null || type.isEmpty())
      throw new IllegalArgumentException("type must not be null or empty"); //$NON-NLS-1$

    List<Instance> list = new ArrayList<>();
    // The type must equal getComponent exactly, case included; result order follows findAll's
    // copy, which has no fixed order.
    for (Instance instance : findAll())
      if (type.equals(instance.getComponent()))
        list.add(instance);
    return list;
  }

  @Nullable
  @Override
  public Instance findByName(String name)
  {
    if (name == null || name.isEmpty())
      throw new IllegalArgumentException("Instance name must not be null or empty"); //$NON-NLS-1$

    return instances.get(name.toLowerCase());
  }

  @Nonnull
  @Override
  public Collection<Instance> findAll()
  {
    // Set.copyOf gives an unmodifiable snapshot, so later adds or removes don't show in it.
    return Set.copyOf(instances.values());
  }

  @Override
  public void write()
  {
    // The in-memory registry has no storage; persisting subclasses override this.
    throw new UnsupportedOperationException("write is not supported"); //$NON-NLS-1$
  }
}
