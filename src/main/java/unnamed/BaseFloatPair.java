/*
 * Abstract PageSize subclass, also a Marker, built with both floats zero.
 */
package unnamed;

public abstract class BaseFloatPair extends PageSize implements Marker
{

    protected BaseFloatPair()
    {
        super(0.0f, 0.0f);
    }

}
