package unnamed;

/**
 * Base of KeyStreamGenerator: the password (a) and salt (b) that c(..) sets; KeyStreamGenerator
 * reads no iteration count, so the one c(..) is given is not kept.
 */
public abstract class uj1 {
    public byte[] a;
    public byte[] b;

    public void c(byte[] password, byte[] salt, int iterationCount) {
        this.a = password;
        this.b = salt;
    }
}
