package unnamed;

/**
 * Base of WorkerBase; it uses nothing of it beyond the type.
 */
public abstract class Component {
}
