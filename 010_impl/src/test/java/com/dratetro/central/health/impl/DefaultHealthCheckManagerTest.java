package com.dratetro.central.health.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dratetro.central.health.api.ComponentState;
import com.dratetro.central.health.api.Condition;
import com.dratetro.central.health.api.HealthCheckService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DefaultHealthCheckManagerTest {

  private volatile Condition database = Condition.HEALTHY;

  @Test
  public void listenersAreToldWhenTheConditionChangesAndOnlyWhenAsked() {
    final List<Condition> events = new ArrayList<Condition>();
    DefaultSystemStateChangedEventOrchestrator orchestrator = new DefaultSystemStateChangedEventOrchestrator();
    orchestrator.addSystemStateChangedListener(e -> events.add(e.getSystemState().getCondition()));
    DefaultHealthCheckManager manager = new DefaultHealthCheckManager();
    manager.setSystemStateChangedEventOrchestrator(orchestrator);

    assertEquals(Condition.HEALTHY, manager.diagnose(false).getCondition());
    manager.addHealthCheckService(() -> new ComponentState("web", Condition.HEALTHY));
    HealthCheckService db = () -> new ComponentState("database", database);
    manager.addHealthCheckService(db);
    assertEquals(Condition.HEALTHY, manager.diagnose(true).getCondition());
    database = Condition.ILL;
    assertEquals(Condition.ILL, manager.diagnose(true).getCondition());
    assertEquals(Condition.ILL, manager.diagnose(true).getCondition());
    assertEquals(2, manager.getLastState().getComponentStates().size());
    manager.removeHealthCheckService(db);
    assertEquals(Condition.HEALTHY, manager.diagnose(true).getCondition());
    // a check without firing still becomes the state the next one compares with
    manager.addHealthCheckService(db);
    assertEquals(Condition.ILL, manager.diagnose(false).getCondition());
    assertEquals(Condition.ILL, manager.diagnose(true).getCondition());

    // the first checks fire nothing (HEALTHY after HEALTHY); then ILL once, HEALTHY once
    assertEquals(Arrays.asList(Condition.ILL, Condition.HEALTHY), events);
  }

  @Test
  public void aFailingCheckMakesTheSystemIll() {
    DefaultHealthCheckManager manager = new DefaultHealthCheckManager();
    manager.addHealthCheckService(() -> {
      throw new IllegalStateException("down");
    });
    assertEquals(Condition.ILL, manager.diagnose(true).getCondition());
  }

  @Test
  public void anInterruptedCheckIsIllAndKeepsTheInterrupt() {
    DefaultHealthCheckManager manager = new DefaultHealthCheckManager();
    manager.addHealthCheckService(() -> new ComponentState("web", Condition.HEALTHY));
    Thread.currentThread().interrupt();
    assertEquals(Condition.ILL, manager.diagnose(false).getCondition());
    assertTrue(Thread.interrupted());
  }
}
