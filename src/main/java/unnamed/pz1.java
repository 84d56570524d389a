package unnamed;

/**
 * The page sizes PageSizes creates.
 */
public class pz1 extends oz1 {
    public pz1(float urx, float ury) {
        super(urx, ury);
    }

    public pz1(float urx, float ury, int rotation) {
        super(urx, ury, rotation);
    }
}
