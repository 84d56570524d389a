/*
 * Abstract Resource subtype that declares no members of its own.
 */
package unnamed;

public abstract class BaseResource extends Resource {}
