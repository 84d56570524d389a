package unnamed;

/**
 * Base of KeyStreamGenerator: the password (a) and salt (b) that c(..) sets, with an iteration
 * count.
 */
public abstract class uj1 {
    public byte[] a;
    public byte[] b;
    public int iterationCount;

    public void c(byte[] password, byte[] salt, int iterationCount) {
        this.a = password;
        this.b = salt;
        this.iterationCount = iterationCount;
    }
}
