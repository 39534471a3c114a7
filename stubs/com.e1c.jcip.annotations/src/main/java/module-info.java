// Stand-in for 1C's com.e1c.jcip.annotations library, which can't be had here: hands on to net.jcip:jcip-annotations.
/**
 * The concurrency annotations of {@code net.jcip.annotations}.
 */
module com.e1c.jcip.annotations
{
  requires transitive jcip.annotations;
}
