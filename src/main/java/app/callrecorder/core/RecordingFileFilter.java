/*
 * File filter singleton that accepts exactly the files RecordLoadTask.isMp3File accepts. The
 * private constructor makes instance the only object of this class.
 */
package app.callrecorder.core;

import java.io.File;
import java.io.FileFilter;

public final class RecordingFileFilter implements FileFilter {
    public static final RecordingFileFilter instance = new RecordingFileFilter();

    private RecordingFileFilter() {}

    @Override
    public final boolean accept(File pathname) {
        return RecordLoadTask.isMp3File(pathname);
    }
}
