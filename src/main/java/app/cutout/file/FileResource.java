package app.cutout.file;

import com.google.android.play.core.appupdate.d_2;

import java.io.File;

import resource.Resource;

public final class FileResource implements Resource {
    public final Object file;

    public FileResource(File file) {
        // Checks the file through d_2.k before storing it.
        d_2.k(file);
        this.file = file;
    }

    @Override
    public final Class<File> getResourceClass() {
        return (Class<File>) file.getClass();
    }

    @Override
    public final Object get() {
        return file;
    }

    @Override
    public final int getSize() {
        return 1;
    }

    @Override
    public final void recycle() {
        // We don't have to do anything here.
    }
}
