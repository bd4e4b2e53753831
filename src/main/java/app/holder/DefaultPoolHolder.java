/*
 * Creates a single k_2 when constructed and returns that same instance from every getPool call.
 */
package app.holder;

import androidx.appcompat.widget.k_2;

public final class DefaultPoolHolder extends PoolHolder {
    public final k_2 pool = new k_2();

    @Override
    public k_2 getPool() {
        return this.pool;
    }
}
