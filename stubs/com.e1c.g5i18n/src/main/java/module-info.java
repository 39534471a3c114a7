// Stand-in for 1C's com.e1c.g5i18n library, which can't be had here: only the members this project calls.
/**
 * Localizable message interfaces.
 */
module com.e1c.g5i18n
{
  exports com.e1c.g5.i18n;
}
