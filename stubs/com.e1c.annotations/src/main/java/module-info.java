// Stand-in for 1C's com.e1c.annotations library, which can't be had here: only the annotations this project uses.
/**
 * Nullability and resource annotations.
 */
module com.e1c.annotations
{
  exports com.e1c.annotations;
}
