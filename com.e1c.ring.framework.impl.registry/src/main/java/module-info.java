/**
 * Registry implementation module; its transitive requires give readers of this package the
 * framework, annotations, logging and YAML types.
 */
module com.e1c.ring.framework.impl.registry {

  requires transitive com.e1c.ring.framework;
  requires transitive com.e1c.annotations;
  requires transitive com.e1c.jcip.annotations;
  requires com.e1c.chassis.gears;
  requires com.e1c.g5i18n;
  requires transitive org.slf4j;
  requires transitive snakeyaml;

  exports com.e1c.ring.framework.impl.registry;

}
