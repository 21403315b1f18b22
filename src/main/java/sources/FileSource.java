package sources;

/**
 * Where a FileEntry comes from. Nothing calls a member of it yet.
 */
public interface FileSource {
}
