/*
 * Singleton file filter that defers entirely to RecordLoadTask.isMp3File for each path. Its
 * private constructor leaves instance as the only object.
 */
package app.callrecorder.core;

import java.io.File;
import java.io.FileFilter;

public final class ValidFileFilter implements FileFilter {
    public static final ValidFileFilter instance = new ValidFileFilter();

    private ValidFileFilter() {}

    @Override
    public final boolean accept(File pathname) {
        return RecordLoadTask.isMp3File(pathname);
    }
}
