package app.callrecorder.core;

import java.io.File;
import java.util.Comparator;

public final class FileNameComparator implements Comparator {
    public static final FileNameComparator instance = new FileNameComparator();

    private FileNameComparator() {}

    @Override
    public final int compare(Object o1, Object o2) {
        return RecordLoadTask.compareByModified((File) o1, (File) o2);
    }
}
