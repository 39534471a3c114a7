package com.e1c.ring.framework.registry;

/**
 * The level of the command registry a module is registered in.
 */
public enum CommandRegistryType
{
  /** The central registry, shared by all users of the machine. */
  CENTRAL,

  /** The registry of the current user. */
  USER
}
