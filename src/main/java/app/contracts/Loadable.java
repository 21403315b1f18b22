package app.contracts;

/**
 * Something that can be loaded. ValueProvider extends it; nothing calls a member of it yet.
 */
public interface Loadable {
}
