/* Stand-in for the client SDK's base class of children implementations. */
package net.lorrerel.JXDK;

public abstract class AbstractChildren implements Children {

    protected abstract Object getLock();

    protected abstract void updateImpl() throws CommandFailedException;

    protected abstract boolean updateIfNeededImpl() throws CommandFailedException;

    public void update() throws CommandFailedException {
        synchronized (getLock()) {
            updateImpl();
        }
    }

    public boolean updateIfNeeded(boolean force) throws CommandFailedException {
        synchronized (getLock()) {
            if (force) {
                updateImpl();
                return true;
            }
            return updateIfNeededImpl();
        }
    }
}
