/*
 * Collects video files for later processing. A Builder gathers the handler, the root path, the
 * extension sets and a shared concurrent queue. scan() then walks the tree in the calling thread,
 * adding matches to the queue, and finishes with one MSG_DONE message, so the handler can drain
 * the queue once the walk is over.
 */
package unnamed;

import android.os.Handler;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Walks a folder tree and puts every file whose extension (no dot, any case) is in one of the
 * extension sets into the queue; when the walk is over it sends message {@link #MSG_DONE} (5)
 * to the handler, which then processes the queue.
 */
public class VideoScanner {
    public static final int MSG_DONE = 5;

    private final Handler handler;
    private final String root;
    private final Set<String> extensions = new HashSet<>();
    private final ConcurrentLinkedQueue<File> queue;

    /**
     * The extension sets are merged into one lower-cased set, so a name found in several sets
     * counts once. Without the lower-casing, an "MP4" entry would never match, because walk
     * lower-cases each file suffix.
     */
    private VideoScanner(Builder b) {
        handler = b.handler;
        root = b.root;
        queue = b.queue;
        if (b.extensions != null) {
            for (Collection<String> set : b.extensions.values()) {
                for (String e : set) {
                    extensions.add(e.toLowerCase(Locale.ROOT));
                }
            }
        }
    }

    /** Runs the walk in the calling thread. */
    public void scan() {
        // A missing root or queue skips the walk, but MSG_DONE is still sent, so the handler is
        // told the scan ended even when nothing was queued.
        if (root != null && queue != null) {
            walk(new File(root));
        }
        if (handler != null) {
            handler.sendEmptyMessage(MSG_DONE);
        }
    }

    private void walk(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null for a path that is not a directory or cannot be read, so that
        // branch is skipped.
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                walk(f);
            } else {
                String name = f.getName();
                // The suffix after the last dot is the extension: "clip.final.MP4" gives "mp4",
                // while a name with no dot, such as "README", is never queued.
                int dot = name.lastIndexOf('.');
                if (dot >= 0 && extensions.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT))) {
                    queue.add(f);
                }
            }
        }
    }

    public static class Builder {
        private final Handler handler;
        private String root;
        private Map<String, Set<String>> extensions;
        private ConcurrentLinkedQueue<File> queue;

        public Builder(Handler handler) {
            this.handler = handler;
        }

        public Builder setRoot(String root) {
            this.root = root;
            return this;
        }

        public Builder setExtensions(Map<String, Set<String>> extensions) {
            this.extensions = extensions;
            return this;
        }

        /**
         * The queue is taken raw, and the unchecked assignment means it is only assumed to hold
         * Files.
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        public Builder setQueue(ConcurrentLinkedQueue queue) {
            this.queue = queue;
            return this;
        }

        public VideoScanner build() {
            return new VideoScanner(this);
        }
    }
}
