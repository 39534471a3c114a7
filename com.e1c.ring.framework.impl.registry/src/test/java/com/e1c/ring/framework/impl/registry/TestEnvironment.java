package com.e1c.ring.framework.impl.registry;

import com.e1c.chassis.gears.env.IEnvironment;
import com.e1c.chassis.gears.env.OsType;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.stream.Collectors;

import org.slf4j.event.EventRecordingLogger;
import org.slf4j.event.Level;
import org.slf4j.event.SubstituteLoggingEvent;
import org.slf4j.helpers.SubstituteLogger;

/**
 * What the Ring launcher hands the library in the tests: an environment of given variables and a logger
 * that records its events.
 */
final class TestEnvironment implements IEnvironment
{
  /**
   * The queue belongs to one TestEnvironment, so events from other instances never mix in.
   */
  final Queue<SubstituteLoggingEvent> events = new ArrayDeque<>();
  final EventRecordingLogger logger = new EventRecordingLogger(new SubstituteLogger("test", events, false), events);
  private final OsType os;
  private final Map<String, String> vars;

  TestEnvironment(OsType os, Map<String, String> vars)
  {
    this.os = os;
    this.vars = vars;
  }

  @Override
  public OsType getOsType()
  {
    return os;
  }

  @Override
  public String getEnv(String name)
  {
    // A variable not in the map gives null.
    return vars.get(name);
  }

  List<String> warnings()
  {
    // Only WARN events are kept, in the order they were logged.
    return events.stream().filter(e -> e.getLevel() == Level.WARN).map(SubstituteLoggingEvent::getMessage)
        .collect(Collectors.toList());
  }
}
