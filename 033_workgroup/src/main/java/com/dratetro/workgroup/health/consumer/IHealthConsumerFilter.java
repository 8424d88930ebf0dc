package com.dratetro.workgroup.health.consumer;

import net.jini.core.lookup.ServiceItem;

/**
 * Decides which discovered health producers the consumer follows.
 */
public interface IHealthConsumerFilter {

    /**
     * @return true to follow the producer.
     */
    boolean checkFilter(ServiceItem serviceItem);
}
