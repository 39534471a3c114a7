package com.e1c.ring.framework.registry;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * A component instance: its component type, its name (case-insensitive, kept in lower case) and its directory.
 */
public final class Instance
{
  private final String type;
  private final String name;
  private final Path root;

  /**
   * @param type the component type
   * @param name the name of the instance
   * @param path the directory of the instance
   */
  public Instance(String type, String name, String path)
  {
    this.type = type;
    this.name = name.toLowerCase();
    this.root = Paths.get(path);
  }

  /**
   * @return the component type
   */
  public String getComponent()
  {
    return type;
  }

  /**
   * @return the name of the instance, in lower case
   */
  public String getName()
  {
    return name;
  }

  /**
   * @return the directory of the instance
   */
  public Path getRoot()
  {
    return root;
  }
}
