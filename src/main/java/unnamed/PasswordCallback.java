package unnamed;

/** Result of the unzip-password dialog: "1" unzipped, "2" wrong password or failure, "0" cancelled. */
public interface PasswordCallback {
    void onResult(String result);
}
