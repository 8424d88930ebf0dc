package com.dratetro.central.authentication.impl.health;

import static org.junit.Assert.assertEquals;

import com.dratetro.central.health.api.ComponentState;
import com.dratetro.central.health.api.Condition;
import com.dratetro.central.health.api.SystemState;
import com.dratetro.central.health.api.SystemStateChangedEvent;
import com.dratetro.central.services.authentication.um.AuthenticationService;
import com.dratetro.central.services.authentication.um.UserAuthentication;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class AuthenticationFailoverListenerTest {

  @Test
  public void logsAllSessionsOutOnlyWhenTheStateTurnsIll() {
    final AtomicInteger logouts = new AtomicInteger();
    final UserAuthentication auth = (UserAuthentication) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {UserAuthentication.class}, (p, m, a) -> {
          if (m.getName().equals("logoutAll")) {
            logouts.incrementAndGet();
          }
          return null;
        });
    AuthenticationService service = (AuthenticationService) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {AuthenticationService.class}, (p, m, a) -> m.getName().equals("getUserAuthentication") ? auth : null);

    AuthenticationFailoverListener listener = new AuthenticationFailoverListener();
    listener.onSystemStateChanged(event(Condition.ILL));
    listener.setAuthenticationService(service);
    listener.onSystemStateChanged(event(Condition.HEALTHY));
    listener.onSystemStateChanged(event(Condition.ILL));
    assertEquals(1, logouts.get());
    listener.unsetAuthenticationService(service);
    listener.onSystemStateChanged(event(Condition.ILL));
    assertEquals(1, logouts.get());
  }

  private static SystemStateChangedEvent event(Condition condition) {
    return new SystemStateChangedEvent(new SystemState(Collections.<ComponentState>emptySet(), condition));
  }
}
