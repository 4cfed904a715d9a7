package unnamed;

/**
 * Owner of a map file being read: knows where the file's table of section offsets starts.
 */
public class ProgressListener {

    /** Absolute file offset of the section table; entries are 4-byte offsets. */
    public long tableOffset;
}
