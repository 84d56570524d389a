/*
 * Base for settings types: off by default, with an empty label.
 */
package unnamed;

public abstract class AbstractSettings {

    public boolean enabled = false;

    public String label = "";

}
