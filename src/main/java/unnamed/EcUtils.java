package unnamed;

import java.util.Arrays;

/**
 * Elliptic-curve helpers for CurveUtils.
 */
public final class EcUtils {
    private EcUtils() {
    }

    /**
     * The middle terms of a binary field's reduction polynomial (one for a trinomial, three for a
     * pentanomial) as three ascending values k1, k2, k3; a trinomial leaves k2 and k3 at 0.
     */
    public static int[] convertMidTerms(int[] midTerms) {
        int[] result = new int[3];
        if (midTerms.length == 1) {
            result[0] = midTerms[0];
        } else if (midTerms.length == 3) {
            System.arraycopy(midTerms, 0, result, 0, 3);
            Arrays.sort(result);
        } else {
            throw new IllegalArgumentException("Only trinomials and pentanomials are supported");
        }
        return result;
    }
}
