/* Stand-in for the client SDK's request for what a delete of nodes would remove. */
package net.lorrerel.JXDK.connection.requests;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.commands.enhancedDelete.DeletableAssetType;
import net.lorrerel.JXDK.commands.enhancedDelete.DeleteSummary;
import net.lorrerel.JXDK.connection.RequestFactory;

public class DeleteSummaryRequest {
    private final DbNode node;

    public DeleteSummaryRequest(DbNode node) {
        this.node = node;
    }

    public DeleteSummaryRequest nodes(Collection<? extends DbNode> n) {
        return this;
    }

    public DeleteSummaryRequest selectedDeletableTypes(Set<DeletableAssetType> t) {
        return this;
    }

    public Result execute() throws CommandFailedException {
        throw RequestFactory.notSupported("deleteSummary");
    }

    /** The answer: the summary. */
    public interface Result {
        DeleteSummary summary();
    }
}
