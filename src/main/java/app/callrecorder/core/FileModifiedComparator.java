/*
 * Raw Comparator, used through its single instance, that orders File objects by
 * RecordLoadTask.compareByModified. Any non-File element throws ClassCastException at the casts.
 */
package app.callrecorder.core;

import java.io.File;
import java.util.Comparator;

public final class FileModifiedComparator implements Comparator {
    public static final FileModifiedComparator instance = new FileModifiedComparator();

    private FileModifiedComparator() {}

    @Override
    public final int compare(Object o1, Object o2) {
        return RecordLoadTask.compareByModified((File) o1, (File) o2);
    }
}
