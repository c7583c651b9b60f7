package com.x.commons.base;

import java.io.Serializable;

/**
 * An entity keyed by P; only such entities are published and rebuilt by the listener.
 */
public interface IPrimaryKey<P extends Serializable> {
}
