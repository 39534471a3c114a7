package com.e1c.ring.framework.context;

import com.e1c.ring.framework.registry.ModuleId;

/**
 * The context of a loaded Ring module.
 */
public final class ModuleContext
{
  private final ModuleId moduleId;
  private final boolean useNative;

  /**
   * @param moduleId the identifier of the module
   * @param useNative whether the module uses native code ({@code E1C-Ring-Use-Native})
   */
  public ModuleContext(ModuleId moduleId, boolean useNative)
  {
    this.moduleId = moduleId;
    this.useNative = useNative;
  }

  /**
   * @return the identifier of the module
   */
  public ModuleId getModuleId()
  {
    return moduleId;
  }

  /**
   * @return whether the module uses native code
   */
  public boolean isUseNative()
  {
    return useNative;
  }
}
