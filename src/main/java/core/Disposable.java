package core;

/**
 * Something that can be disposed. ValueProvider extends it; nothing calls a member of it yet.
 */
public interface Disposable {
}
