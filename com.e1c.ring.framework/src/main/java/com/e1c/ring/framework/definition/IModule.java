package com.e1c.ring.framework.definition;

/**
 * A Ring module: the class named by the {@code E1C-Ring-Module} attribute of the module's jar implements it
 * and is created through its public constructor without arguments.
 */
public interface IModule
{
}
