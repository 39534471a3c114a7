/**
 * The sample Ring module of the example.
 */
module com.e1c.ring.framework.example.sample
{
  requires com.e1c.ring.framework;

  exports com.e1c.ring.framework.example.sample;
}
