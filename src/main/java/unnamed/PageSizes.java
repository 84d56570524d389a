/*
 * Catalog of page sizes as read-only iText rectangles measured in points, at 72 points to the
 * inch, so one shared constant can be handed to any document. Portrait entries give the width
 * before the height. The landscape entries keep portrait dimensions and add a rotation of 90
 * degrees. Several entries are equal to others or are others with width and height swapped.
 */
package unnamed;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.RectangleReadOnly;

public abstract class PageSizes {
    /**
     * 612 by 792 points is 8.5 by 11 inches.
     */
    public static final Rectangle LETTER = new RectangleReadOnly(612.0F, 792.0F);

    /**
     * 540 / 72 = 7.5 and 720 / 72 = 10 inches.
     */
    public static final Rectangle SIZE_7_5X10_IN = new RectangleReadOnly(540.0F, 720.0F);

    public static final Rectangle LEGAL = new RectangleReadOnly(612.0F, 1008.0F);

    public static final Rectangle TABLOID = new RectangleReadOnly(792.0F, 1224.0F);

    public static final Rectangle EXECUTIVE = new RectangleReadOnly(522.0F, 756.0F);

    public static final Rectangle POSTCARD = new RectangleReadOnly(283.0F, 416.0F);

    /**
     * Each A size below takes the previous size's short side as its long side; for example, A1's
     * 2384 is A0's width. A4's 595 by 842 points is about 210 by 297 millimetres.
     */
    public static final Rectangle A0 = new RectangleReadOnly(2384.0F, 3370.0F);

    public static final Rectangle A1 = new RectangleReadOnly(1684.0F, 2384.0F);

    public static final Rectangle A2 = new RectangleReadOnly(1191.0F, 1684.0F);

    public static final Rectangle A3 = new RectangleReadOnly(842.0F, 1191.0F);

    public static final Rectangle A4 = new RectangleReadOnly(595.0F, 842.0F);

    public static final Rectangle A5 = new RectangleReadOnly(420.0F, 595.0F);

    public static final Rectangle A6 = new RectangleReadOnly(297.0F, 420.0F);

    public static final Rectangle A7 = new RectangleReadOnly(210.0F, 297.0F);

    public static final Rectangle A8 = new RectangleReadOnly(148.0F, 210.0F);

    public static final Rectangle A9 = new RectangleReadOnly(105.0F, 148.0F);

    public static final Rectangle A10 = new RectangleReadOnly(73.0F, 105.0F);

    /**
     * The B series follows the same rule: B1's long side 2834 is B0's short side.
     */
    public static final Rectangle B0 = new RectangleReadOnly(2834.0F, 4008.0F);

    public static final Rectangle B1 = new RectangleReadOnly(2004.0F, 2834.0F);

    public static final Rectangle B2 = new RectangleReadOnly(1417.0F, 2004.0F);

    public static final Rectangle B3 = new RectangleReadOnly(1000.0F, 1417.0F);

    public static final Rectangle B4 = new RectangleReadOnly(708.0F, 1000.0F);

    public static final Rectangle B5 = new RectangleReadOnly(498.0F, 708.0F);

    public static final Rectangle B6 = new RectangleReadOnly(354.0F, 498.0F);

    public static final Rectangle B7 = new RectangleReadOnly(249.0F, 354.0F);

    public static final Rectangle B8 = new RectangleReadOnly(175.0F, 249.0F);

    public static final Rectangle B9 = new RectangleReadOnly(124.0F, 175.0F);

    public static final Rectangle B10 = new RectangleReadOnly(87.0F, 124.0F);

    /**
     * 2592 by 3456 points is 36 by 48 inches, and each smaller ARCH size reuses the previous short
     * side as its long side.
     */
    public static final Rectangle ARCH_E = new RectangleReadOnly(2592.0F, 3456.0F);

    public static final Rectangle ARCH_D = new RectangleReadOnly(1728.0F, 2592.0F);

    public static final Rectangle ARCH_C = new RectangleReadOnly(1296.0F, 1728.0F);

    public static final Rectangle ARCH_B = new RectangleReadOnly(864.0F, 1296.0F);

    public static final Rectangle ARCH_A = new RectangleReadOnly(648.0F, 864.0F);

    public static final Rectangle FOLIO = new RectangleReadOnly(612.0F, 936.0F);

    public static final Rectangle SIZE_9X13_IN = new RectangleReadOnly(648.0F, 936.0F);

    public static final Rectangle HALF_LETTER = new RectangleReadOnly(396.0F, 612.0F);

    /**
     * This has the same dimensions as TABLOID, 11 by 17 inches. LEDGER below is the same sheet
     * with width and height swapped.
     */
    public static final Rectangle SIZE_11X17_IN = new RectangleReadOnly(792.0F, 1224.0F);

    /**
     * The ID sizes are wider than they are tall. ID_2 and ID_3 are A7 and B7 with width and height
     * swapped.
     */
    public static final Rectangle ID_1 = new RectangleReadOnly(242.65F, 153.0F);

    public static final Rectangle ID_2 = new RectangleReadOnly(297.0F, 210.0F);

    public static final Rectangle ID_3 = new RectangleReadOnly(354.0F, 249.0F);

    public static final Rectangle LEDGER = new RectangleReadOnly(1224.0F, 792.0F);

    public static final Rectangle CROWN_QUARTO = new RectangleReadOnly(535.0F, 697.0F);

    public static final Rectangle LARGE_CROWN_QUARTO = new RectangleReadOnly(569.0F, 731.0F);

    public static final Rectangle DEMY_QUARTO = new RectangleReadOnly(620.0F, 782.0F);

    public static final Rectangle ROYAL_QUARTO = new RectangleReadOnly(671.0F, 884.0F);

    public static final Rectangle CROWN_OCTAVO = new RectangleReadOnly(348.0F, 527.0F);

    public static final Rectangle LARGE_CROWN_OCTAVO = new RectangleReadOnly(365.0F, 561.0F);

    public static final Rectangle DEMY_OCTAVO = new RectangleReadOnly(391.0F, 612.0F);

    public static final Rectangle ROYAL_OCTAVO = new RectangleReadOnly(442.0F, 663.0F);

    public static final Rectangle SMALL_PAPERBACK = new RectangleReadOnly(314.0F, 504.0F);

    public static final Rectangle SMALL_PAPERBACK_TALL = new RectangleReadOnly(314.0F, 513.0F);

    /**
     * This has the same dimensions as LARGE_CROWN_OCTAVO.
     */
    public static final Rectangle LARGE_PAPERBACK = new RectangleReadOnly(365.0F, 561.0F);

    /**
     * The third argument is the rotation, so width and height stay 612 by 792 and the landscape
     * layout comes only from the 90 degree rotation.
     */
    public static final Rectangle LETTER_LANDSCAPE = new RectangleReadOnly(612.0F, 792.0F, 90);

    public static final Rectangle LEGAL_LANDSCAPE = new RectangleReadOnly(612.0F, 1008.0F, 90);

    public static final Rectangle A4_LANDSCAPE = new RectangleReadOnly(595.0F, 842.0F, 90);

}
