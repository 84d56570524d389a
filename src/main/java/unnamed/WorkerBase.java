/*
 * Abstract Component subtype that exposes one shared, empty FileSystemContext array.
 */
package unnamed;

public abstract class WorkerBase extends Component {

  public static final FileSystemContext[] EMPTY_ARRAY =
            new FileSystemContext[0];
}
