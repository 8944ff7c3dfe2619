/*
 * Exchanger that never pairs with another thread: exchange ignores its argument and returns the
 * stored value, then clears it, so a second exchange yields null. The timed overload simply
 * delegates.
 */
package app.executor;

import java.util.concurrent.Exchanger;
import java.util.concurrent.TimeUnit;

// Exchanger that returns a preset value once without blocking
public class ValueExchanger<V> extends Exchanger<V> {
    public V value;

    public void setValue(V value) {
        this.value = value;
    }

    @Override
    public V exchange(V x, long timeout, TimeUnit unit) {
        return exchange(value);
    }

    @Override
    public V exchange(V x) {
        try {
            return value;
        } finally {
            value = null;
        }
    }
}
