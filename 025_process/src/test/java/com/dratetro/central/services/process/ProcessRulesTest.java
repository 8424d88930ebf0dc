package com.dratetro.central.services.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dratetro.central.pushnotification.api.NotificationDTO;
import com.dratetro.central.pushnotification.api.ServerPush;
import com.dratetro.central.services.authentication.um.UserInfo;
import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.services.process.registry.ProcessClassesRegistry;
import com.dratetro.central.services.process.registry.UserProcessRegistry;
import com.dratetro.central.services.process.threads.BlockingThreadPoolExecutor;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ProcessRulesTest {

    private final List<String> pushedTo = new CopyOnWriteArrayList<String>();

    /** Fails, or runs until it is cancelled, as told. */
    static class TestProcess extends UserProcess {
        volatile boolean fail;

        @Override
        public boolean execute() throws ProcessFailedException {
            if (fail) {
                throw new ProcessFailedException("broken");
            }
            while (getState() != ProcessState.CANCELLING) {
                Thread.onSpinWait();
            }
            return false;
        }

        @Override
        public void dispose() {
        }

        @Override
        public String getType() {
            return "test";
        }

        @Override
        public String getName() {
            return "test";
        }

        @Override
        public String getGroup() {
            return "test";
        }
    }

    static class TestProvider implements ProcessProvider {
        public Class<? extends AbstractProcess> getProcessClass() {
            return TestProcess.class;
        }

        public AbstractProcess createInstance() {
            return new TestProcess();
        }
    }

    private ProcessComponent service() {
        UserProcessRegistry registry = new UserProcessRegistry();
        registry.setPusher(new ServerPush() {
            public void push(String clientId, NotificationDTO dto) {
                pushedTo.add(clientId);
            }

            public void pushToParticularSession(String sessionId, NotificationDTO dto) {
            }

            public void pushToAllClients(NotificationDTO dto) {
            }
        });
        ProcessComponent component = new ProcessComponent();
        component.setRegistry(registry);
        return component;
    }

    private static TestProcess process(boolean fail) {
        TestProcess p = new TestProcess();
        p.fail = fail;
        p.setUserInfo(new UserInfo(new UserSession("s1", "u1", "alice", Collections.singleton("User"), 1), Locale.ENGLISH));
        return p;
    }

    private static void waitFor(AbstractProcess p, ProcessState state) throws InterruptedException {
        for (int i = 0; i < 200 && p.getState() != state; i++) {
            Thread.sleep(10);
        }
        assertEquals(state, p.getState());
    }

    @Test
    public void aFailingProcessEndsFailedWithItsMessageAndCanBeRetriedAndRemoved() throws Exception {
        TestProcess p = process(true);
        service().submitUserProcess(p);
        waitFor(p, ProcessState.FAILED);
        assertEquals("broken", p.getContext().get("error"));
        assertEquals(-1, p.getProgress());
        assertTrue(pushedTo.contains("alice"));
        p.fail = false;
        assertTrue(p.getManager().retry());
        waitFor(p, ProcessState.RUNNING);
        assertFalse("a running process cannot be removed", p.getManager().remove());
        assertTrue(p.getManager().cancel());
        waitFor(p, ProcessState.CANCELLED);
        assertFalse("only a running process can be cancelled", p.getManager().cancel());
        assertTrue(p.getManager().remove());
    }

    @Test
    public void submittingWithoutAUserIsRejectedAndAParentIsKept() {
        ProcessComponent service = service();
        try {
            service.submitUserProcess(new TestProcess());
            throw new AssertionError("no user info");
        } catch (IllegalArgumentException expected) {
        }
        TestProcess p = process(true);
        assertEquals(p.getId(), service.submitUserProcess(p, "parent"));
        assertEquals("parent", p.getParentId());
        assertNull(process(true).getParentId());
    }

    @Test
    public void aSecondProviderForTheSameClassIsRejectedAndTheFirstKept() {
        ProcessProvider first = new TestProvider();
        ProcessComponent service = service();
        service.addProcessProvider(first);
        try {
            service.addProcessProvider(new TestProvider());
            throw new AssertionError("a provider is already registered");
        } catch (IllegalArgumentException expected) {
        }
        assertSame(first, ProcessClassesRegistry.getInstance().getProvider(TestProcess.class.getName()));
        service.removeProcessProvider(first);
    }

    @Test
    public void theExecutorBlocksTheCallerWhileAllThreadsAreBusy() throws Exception {
        BlockingThreadPoolExecutor executor = new BlockingThreadPoolExecutor(1);
        CountDownLatch release = new CountDownLatch(1);
        executor.execute(() -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        CountDownLatch submitted = new CountDownLatch(1);
        new Thread(() -> {
            executor.execute(() -> { });
            submitted.countDown();
        }).start();
        assertFalse(submitted.await(200, TimeUnit.MILLISECONDS));
        release.countDown();
        assertTrue(submitted.await(2, TimeUnit.SECONDS));
        executor.shutdown();
    }
}
