/**
 * The Ring framework API: module definitions, module contexts, the command and instance registries.
 */
module com.e1c.ring.framework
{
  requires transitive com.e1c.chassis.gears;
  requires com.e1c.g5i18n;

  exports com.e1c.ring.framework.context;
  exports com.e1c.ring.framework.definition;
  exports com.e1c.ring.framework.registry;
}
