package unnamed;

/**
 * A width and a height, the base of BaseFloatPair.
 */
public abstract class PageSize {
    public final float width;
    public final float height;

    protected PageSize(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
