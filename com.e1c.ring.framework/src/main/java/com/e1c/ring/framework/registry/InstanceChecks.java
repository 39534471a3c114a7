package com.e1c.ring.framework.registry;

import com.e1c.g5.i18n.DefaultString;
import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;

import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.regex.Pattern;

/**
 * Checks of the names and directories of component instances.
 */
public final class InstanceChecks
{
  /**
   * The name starts with a letter, then has letters, digits, '-' or '_'. Since the lower-cased
   * name is matched, "Main" passes, but "ä" fails.
   */
  private static final Pattern NAME_PATTERN = Pattern.compile("[a-z][a-z0-9-_]*");

  private InstanceChecks()
  {
  }

  /**
   * Checks that the name, in lower case, is a valid instance name, as module names are.
   *
   * @param name the name
   * @throws InvalidInstanceNameException if the name is not valid
   */
  public static void checkInstanceName(String name)
  {
    // A null name throws NullPointerException here, not InvalidInstanceNameException.
    if (!NAME_PATTERN.matcher(name.toLowerCase()).matches())
      throw new InvalidInstanceNameException(IMessagesList.Messages.invalidInstanceName(name));
  }

  /**
   * Checks that the directory of an instance is a valid path.
   *
   * @param instanceName the name of the instance
   * @param path the directory
   * @throws InvalidInstanceRootException if the path is {@code null}, empty or not valid
   */
  public static void checkInstanceRoot(String instanceName, String path)
  {
    // Null and empty are refused before Paths.get, which accepts an empty path.
    boolean valid = path != null && !path.isEmpty();
    try
    {
      // This only checks the path syntax for the default file system, so a NUL character fails.
      // The directory need not exist.
      if (valid)
        Paths.get(path);
    }
    catch (InvalidPathException ex)
    {
      valid = false;
    }
    if (!valid)
      throw new InvalidInstanceRootException(IMessagesList.Messages.invalidInstanceRoot(instanceName, path));
  }

  @Localizable
  interface IMessagesList
  {
    IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

    @DefaultString("Invalid component instance name: \"{0}\".")
    String invalidInstanceName(String name);

    /**
     * {0} is the instance name and {1} the path, so the arguments appear in the text in reverse
     * order.
     */
    @DefaultString("Invalid directory {1} of component instance \"{0}\".")
    String invalidInstanceRoot(String instanceName, String path);
  }
}
