package unnamed;

import com.itextpdf.text.Rectangle;

/**
 * A page size of PageSizes: iText's Rectangle (width and height in points, and a rotation).
 */
public class oz1 extends Rectangle {
    public oz1(float urx, float ury) {
        super(urx, ury);
    }

    public oz1(float urx, float ury, int rotation) {
        super(urx, ury, rotation);
    }
}
