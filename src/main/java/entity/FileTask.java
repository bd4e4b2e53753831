package entity;

import java.io.File;

/**
 * One file of a multi-file download: the local target, which of the item's files it is (kind),
 * and its path relative to the content server.
 */
public final class FileTask {
    public final File file;
    public final int kind;
    public final String relativePath;

    public FileTask(File file, int kind, String relativePath) {
        this.file = file;
        this.kind = kind;
        this.relativePath = relativePath;
    }
}
