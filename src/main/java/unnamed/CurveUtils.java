/*
 * Converts elliptic curves between the JCE EllipticCurve form and Bouncy Castle's ECCurve, and
 * builds Bouncy Castle points and domain parameters from JCE specs. Prime fields map through their
 * prime p. Binary fields map through m and the middle terms of the reduction polynomial.
 * createPointFromSpec and createDomainParams both convert the curve with fromJceCurve before
 * creating points on it.
 */
package unnamed;

import java.math.BigInteger;
import java.security.spec.ECField;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

import org.bouncycastle.math.ec.ECCurve;

public abstract class CurveUtils {

    public static ECCurve fromJceCurve(EllipticCurve ellipticCurve) {
        ECField field = ellipticCurve.getField();
        BigInteger a = ellipticCurve.getA();
        BigInteger b = ellipticCurve.getB();
        if (field instanceof ECFieldFp) {
            return new ECCurve.Fp(((ECFieldFp) field).getP(), a, b);
        }
        // Any field that is not ECFieldFp is cast to ECFieldF2m. EcUtils.convertMidTerms turns the
        // JCE middle terms into three ints, which are passed as the curve's first, second and
        // third reduction terms.
        ECFieldF2m binaryField = (ECFieldF2m) field;
        int m = binaryField.getM();
        int[] midTerms = EcUtils.convertMidTerms(binaryField.getMidTermsOfReductionPolynomial());
        return new ECCurve.F2m(m, midTerms[0], midTerms[1], midTerms[2], a, b);
    }

    public static EllipticCurve toJceCurve(ECCurve curveParams, byte[] seed) {
        if (curveParams instanceof ECCurve.Fp) {
            // getQ is the field prime; a and b are converted from field elements to BigInteger.
            return new EllipticCurve(new ECFieldFp(((ECCurve.Fp) curveParams).getQ()), curveParams.getA().toBigInteger(), curveParams.getB().toBigInteger(), (byte[]) null);
        }
        ECCurve.F2m characteristic2Params = (ECCurve.F2m) curveParams;
        // A trinomial has a single middle term, k1. Otherwise the pentanomial's terms are passed
        // as k3, k2, k1, because ECFieldF2m takes them in descending order.
        if (characteristic2Params.isTrinomial()) {
            return new EllipticCurve(new ECFieldF2m(characteristic2Params.getM(), new int[]{characteristic2Params.getK1()}), curveParams.getA().toBigInteger(), curveParams.getB().toBigInteger(), (byte[]) null);
        }
        return new EllipticCurve(new ECFieldF2m(characteristic2Params.getM(), new int[]{characteristic2Params.getK3(), characteristic2Params.getK2(), characteristic2Params.getK1()}), curveParams.getA().toBigInteger(), curveParams.getB().toBigInteger(), (byte[]) null);
    }

    public static org.bouncycastle.math.ec.ECPoint createPoint(ECCurve curveParams, ECPoint point, boolean z) {
        // Builds the point on the given curve from the JCE point's affine x and y.
        return curveParams.createPoint(point.getAffineX(), point.getAffineY());
    }

    public static org.bouncycastle.math.ec.ECPoint createPointFromSpec(ECParameterSpec spec, ECPoint point, boolean z) {
        return createPoint(fromJceCurve(spec.getCurve()), point, z);
    }

    public static org.bouncycastle.jce.spec.ECParameterSpec createDomainParams(ECParameterSpec spec, boolean z) {
        ECCurve curve = fromJceCurve(spec.getCurve());
        // The generator is placed on the converted curve, the int cofactor is widened to
        // BigInteger, and the seed comes from the JCE curve.
        return new org.bouncycastle.jce.spec.ECParameterSpec(curve, createPoint(curve, spec.getGenerator(), z), spec.getOrder(), BigInteger.valueOf(spec.getCofactor()), spec.getCurve().getSeed());
    }
}
