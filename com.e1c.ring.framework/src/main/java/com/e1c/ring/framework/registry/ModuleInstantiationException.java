package com.e1c.ring.framework.registry;

import com.e1c.g5.i18n.DefaultString;
import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;
import com.e1c.ring.framework.definition.CommandFailedException;

/**
 * The class of a loaded Ring module cannot be instantiated.
 */
public class ModuleInstantiationException extends CommandFailedException
{
  private final String moduleName;
  private final Class<?> moduleClass;

  /**
   * @param cause the cause of the failure
   * @param moduleName the name of the module
   * @param moduleClass the class of the module
   */
  public ModuleInstantiationException(Throwable cause, String moduleName, Class<?> moduleClass)
  {
    super(IMessagesList.Messages.cantInstantiate(moduleName, moduleClass.getName()), cause);
    this.moduleName = moduleName;
    this.moduleClass = moduleClass;
  }

  @Localizable
  interface IMessagesList
  {
    IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

    @DefaultString("Cannot create module \"{0}\" of class {1}.")
    String cantInstantiate(String moduleName, String className);
  }
}
