package com.e1c.ring.framework.example.sample;

import com.e1c.ring.framework.definition.IModule;

/**
 * The module class of the sample Ring module, named by its {@code E1C-Ring-Module} attribute.
 */
public class SampleModule implements IModule
{
}
