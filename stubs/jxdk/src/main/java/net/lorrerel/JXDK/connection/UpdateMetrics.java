/* Stand-in for the client SDK's timing of update operations. */
package net.lorrerel.JXDK.connection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import net.lorrerel.common.Log;

public class UpdateMetrics {
    private final Map<String, long[]> timings = new LinkedHashMap<String, long[]>();

    /** Runs and times the operation; failures other than command failures and vetoes come as command failures. */
    public <T> T timeOperation(String name, Callable<T> operation) throws CommandFailedException, OperationVetoException {
        long start = System.currentTimeMillis();
        try {
            return operation.call();
        } catch (CommandFailedException e) {
            throw e;
        } catch (OperationVetoException e) {
            throw e;
        } catch (Exception e) {
            throw new CommandFailedException(e);
        } finally {
            long[] t = timings.get(name);
            if (t == null) {
                t = new long[2];
                timings.put(name, t);
            }
            t[0]++;
            t[1] += System.currentTimeMillis() - start;
        }
    }

    public void reset() {
        timings.clear();
    }

    public void dumpToLog() {
        for (Map.Entry<String, long[]> e : timings.entrySet()) {
            Log.writeDebug(e.getKey() + ": " + e.getValue()[0] + " x, " + e.getValue()[1] + " ms");
        }
    }
}
