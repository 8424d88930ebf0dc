/* Stand-in for the client SDK's application bootstrap: start() initialises the SDK, then calls run(). */
package net.lorrerel.JXDK;

public abstract class JXDKApplication {
    protected abstract void run() throws Exception;

    public void start(String[] args) {
        try {
            run();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
