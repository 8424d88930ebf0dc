/* Stand-in for the client SDK's node collection over monikers, resolved when used. */
package net.lorrerel.JXDK.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.params.ResolveParam;
import net.lorrerel.JXDK.ref.ObjectMoniker;

public class MonikerListNodeCollection implements NodeCollection {
    private final List<ObjectMoniker> monikers;
    private final ResolveParam param;

    public MonikerListNodeCollection(List<ObjectMoniker> monikers, ResolveParam param) {
        this.monikers = new ArrayList<ObjectMoniker>(monikers);
        this.param = param;
    }

    @Override
    public List<Node> toList() throws CommandFailedException {
        List<Node> l = new ArrayList<Node>();
        for (ObjectMoniker m : monikers) {
            l.add(m.resolve(param));
        }
        return l;
    }

    public <T> GeneratorResult<T> foreach(ResponseHandler responseHandler, Command<T> command)
            throws CommandFailedException, OperationVetoException {
        return Algorithms.foreach(toList().iterator(), responseHandler, command);
    }

    public int size() {
        return monikers.size();
    }

    public NodeCollection resolve(Collection<PropertyKey> keys) {
        return this;
    }

    public NodeCollection direct() {
        return this;
    }
}
