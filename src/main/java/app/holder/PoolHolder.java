/*
 * Abstract supplier whose subclasses return a k_2 instance from getPool.
 */
package app.holder;

import androidx.appcompat.widget.k_2;

public abstract class PoolHolder {
    public abstract k_2 getPool();
}
