// Stand-in for 1C's com.e1c.chassis.gears library, which can't be had here: only the members this project calls.
/**
 * The operating environment and timing helpers.
 */
module com.e1c.chassis.gears
{
  exports com.e1c.chassis.gears.env;
  exports com.e1c.chassis.gears.time;
}
