package unnamed;

/**
 * Ready-made file selectors.
 */
public interface FileSelectorConstants {
    /**
     * Keeps every file and enters every folder.
     */
    FileSelector SELECT_ALL = new FileSelector() {
        @Override
        public boolean includeFile(FileSelectInfo fileInfo) {
            return true;
        }

        @Override
        public boolean traverseDescendents(FileSelectInfo fileInfo) {
            return true;
        }
    };
}
