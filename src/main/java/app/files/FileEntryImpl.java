/*
 * Each getter returns the value passed to the constructor. The fields are final, so an entry never
 * changes after it is built.
 */
package app.files;

import sources.FileSource;

import java.io.File;

/**
 * The FileEntry that create builds: it keeps what it was given.
 */
final class FileEntryImpl extends FileEntry {
    private final FileSource source;
    private final String name;
    private final File file;

    FileEntryImpl(FileSource source, String name, File file) {
        this.source = source;
        this.name = name;
        this.file = file;
    }

    @Override
    public FileSource getSource() {
        return source;
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public String getName() {
        return name;
    }
}
