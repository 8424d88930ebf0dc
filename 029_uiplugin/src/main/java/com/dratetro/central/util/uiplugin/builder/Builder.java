package com.dratetro.central.util.uiplugin.builder;

/**
 * Interface to separate builder and result objects
 * 
 * @param <T>
 *            result objects
 */
public interface Builder<T> {
    /**
     * @param ctx
     *            the already configured builder
     * @return the new instance of the result object
     */
    T create(Context ctx);

}
