/* Stand-in for the client SDK's result of running a command over a node generator: the command results in order. */
package net.lorrerel.JXDK.collections;

import java.util.ArrayList;
import java.util.List;

public class GeneratorResult<T> {
    private final List<T> results = new ArrayList<T>();

    public void add(T result) {
        results.add(result);
    }

    public List<T> getResults() {
        return results;
    }
}
