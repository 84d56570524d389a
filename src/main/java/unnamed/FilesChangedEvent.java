package unnamed;

/** Posted when files were added (an archive unpacked): the file lists refresh and the file picker closes. */
public class FilesChangedEvent extends BaseEvent {
}
