/*
 * Contract for a loadable, disposable source that hands out one untyped value.
 */
package app.contracts;

import core.Disposable;

public interface ValueProvider extends Loadable, Disposable {
    Object get();
}
