package com.lanvotec.model;

/** A model with an id. */
public interface Identifiable {
    /**
     * The id that tells this model apart from others of its kind.
     */
    String getId();
}
