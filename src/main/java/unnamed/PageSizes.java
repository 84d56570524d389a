package unnamed;

public abstract class PageSizes {
    /**
     * Sizes are width then height in points, 72 per inch: LETTER 612 by 792 is 8.5 by 11 inches,
     * and SIZE_9X13_IN 648 by 936 is 9 by 13.
     */
    public static final oz1 LETTER = new pz1(612.0F, 792.0F);

    public static final oz1 SIZE_7_5X10_IN = new pz1(540.0F, 720.0F);

    public static final oz1 LEGAL = new pz1(612.0F, 1008.0F);

    /**
     * TABLOID and SIZE_11X17_IN hold identical dimensions; LEDGER holds the same pair swapped,
     * with width greater than height.
     */
    public static final oz1 TABLOID = new pz1(792.0F, 1224.0F);

    public static final oz1 EXECUTIVE = new pz1(522.0F, 756.0F);

    public static final oz1 POSTCARD = new pz1(283.0F, 416.0F);

    /**
     * Each A size halves the previous one along its long side, rounded: A4 595 by 842, A5 420 by
     * 595.
     */
    public static final oz1 A0 = new pz1(2384.0F, 3370.0F);

    public static final oz1 A1 = new pz1(1684.0F, 2384.0F);

    public static final oz1 A2 = new pz1(1191.0F, 1684.0F);

    public static final oz1 A3 = new pz1(842.0F, 1191.0F);

    public static final oz1 A4 = new pz1(595.0F, 842.0F);

    public static final oz1 A5 = new pz1(420.0F, 595.0F);

    public static final oz1 A6 = new pz1(297.0F, 420.0F);

    public static final oz1 A7 = new pz1(210.0F, 297.0F);

    public static final oz1 A8 = new pz1(148.0F, 210.0F);

    public static final oz1 A9 = new pz1(105.0F, 148.0F);

    public static final oz1 A10 = new pz1(73.0F, 105.0F);

    public static final oz1 B0 = new pz1(2834.0F, 4008.0F);

    public static final oz1 B1 = new pz1(2004.0F, 2834.0F);

    public static final oz1 B2 = new pz1(1417.0F, 2004.0F);

    public static final oz1 B3 = new pz1(1000.0F, 1417.0F);

    public static final oz1 B4 = new pz1(708.0F, 1000.0F);

    public static final oz1 B5 = new pz1(498.0F, 708.0F);

    public static final oz1 B6 = new pz1(354.0F, 498.0F);

    public static final oz1 B7 = new pz1(249.0F, 354.0F);

    public static final oz1 B8 = new pz1(175.0F, 249.0F);

    public static final oz1 B9 = new pz1(124.0F, 175.0F);

    public static final oz1 B10 = new pz1(87.0F, 124.0F);

    public static final oz1 ARCH_E = new pz1(2592.0F, 3456.0F);

    public static final oz1 ARCH_D = new pz1(1728.0F, 2592.0F);

    public static final oz1 ARCH_C = new pz1(1296.0F, 1728.0F);

    public static final oz1 ARCH_B = new pz1(864.0F, 1296.0F);

    public static final oz1 ARCH_A = new pz1(648.0F, 864.0F);

    public static final oz1 FOLIO = new pz1(612.0F, 936.0F);

    public static final oz1 SIZE_9X13_IN = new pz1(648.0F, 936.0F);

    public static final oz1 HALF_LETTER = new pz1(396.0F, 612.0F);

    public static final oz1 SIZE_11X17_IN = new pz1(792.0F, 1224.0F);

    /**
     * The ID entries list width before height, so they are wider than tall; ID_1 alone uses a
     * fractional width.
     */
    public static final oz1 ID_1 = new pz1(242.65F, 153.0F);

    public static final oz1 ID_2 = new pz1(297.0F, 210.0F);

    public static final oz1 ID_3 = new pz1(354.0F, 249.0F);

    public static final oz1 LEDGER = new pz1(1224.0F, 792.0F);

    public static final oz1 CROWN_QUARTO = new pz1(535.0F, 697.0F);

    public static final oz1 LARGE_CROWN_QUARTO = new pz1(569.0F, 731.0F);

    public static final oz1 DEMY_QUARTO = new pz1(620.0F, 782.0F);

    public static final oz1 ROYAL_QUARTO = new pz1(671.0F, 884.0F);

    public static final oz1 CROWN_OCTAVO = new pz1(348.0F, 527.0F);

    public static final oz1 LARGE_CROWN_OCTAVO = new pz1(365.0F, 561.0F);

    public static final oz1 DEMY_OCTAVO = new pz1(391.0F, 612.0F);

    public static final oz1 ROYAL_OCTAVO = new pz1(442.0F, 663.0F);

    public static final oz1 SMALL_PAPERBACK = new pz1(314.0F, 504.0F);

    public static final oz1 SMALL_PAPERBACK_TALL = new pz1(314.0F, 513.0F);

    /**
     * Same dimensions as LARGE_CROWN_OCTAVO.
     */
    public static final oz1 LARGE_PAPERBACK = new pz1(365.0F, 561.0F);

    /**
     * The landscape entries keep portrait width and height and differ only by the extra argument
     * 90, unlike LEDGER, which swaps them.
     */
    public static final oz1 LETTER_LANDSCAPE = new pz1(612.0F, 792.0F, 90);

    public static final oz1 LEGAL_LANDSCAPE = new pz1(612.0F, 1008.0F, 90);

    public static final oz1 A4_LANDSCAPE = new pz1(595.0F, 842.0F, 90);

}
