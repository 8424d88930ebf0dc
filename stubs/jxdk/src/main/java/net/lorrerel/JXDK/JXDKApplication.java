/* Stand-in for the client SDK's application bootstrap: start() initialises the SDK, then calls run(). */
package net.lorrerel.JXDK;

public abstract class JXDKApplication {
    private static volatile boolean started;

    protected abstract void run() throws Exception;

    public void start(String[] args) {
        started = true;
        try {
            run();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isStarted() {
        return started;
    }
}
