/*
 * Abstract description of a named file tied to the source it came from; the static factory returns
 * a FileEntryImpl.
 */
package app.files;

import sources.FileSource;

import java.io.File;

public abstract class FileEntry {
    public static FileEntry create(FileSource source, String name, File file) {
        return new FileEntryImpl(source, name, file);
    }

    public abstract FileSource getSource();

    public abstract File getFile();

    public abstract String getName();
}
