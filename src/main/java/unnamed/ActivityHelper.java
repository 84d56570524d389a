package unnamed;

/** Kept by the PDF-to-Word screen for its lifetime; the screen calls nothing on it, so it has no members. */
public class ActivityHelper {
}
