/**
 * The library's example: what the Ring launcher does with it.
 */
module com.e1c.ring.framework.example
{
  requires com.e1c.ring.framework.impl.registry;
  requires com.e1c.g5i18n;
}
