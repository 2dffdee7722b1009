/*
 * Lets a holder hand out its ModelComponent through one accessor.
 */
package com.melsazo.here.model;

public interface ModelComponentProvider {
    public ModelComponent getModelComponent();

}
