/* Stand-in for the client SDK's activity timing. */
package net.lorrerel.JXDK.connection;

import java.util.concurrent.ExecutionException;

import java.util.concurrent.Callable;

import net.lorrerel.common.Log;

public final class ActivityInfo {
    private static final ActivityInfo INSTANCE = new ActivityInfo();

    public static ActivityInfo getInstance() {
        return INSTANCE;
    }

    /** Runs the activity and logs how long it took; what it throws comes wrapped as the cause. */
    public <T> T withTiming(String activityName, Object input, Callable<T> closure) throws ExecutionException {
        long start = System.currentTimeMillis();
        try {
            return closure.call();
        } catch (Exception e) {
            throw new ExecutionException(e);
        } finally {
            Log.writeDebug(activityName + " (" + input + "): " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
