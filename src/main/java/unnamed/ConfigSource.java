package unnamed;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Where the payment SDK's settings store (com.alipay.apmobilesecuritysdk.f.a) finds an entry
 * kept outside the app: the system property named key, else the file .SystemConfig/key on
 * shared storage; null when neither holds it.
 */
public class ConfigSource {
    public static String read(String key) {
        String value = System.getProperty(key);
        if (TextCheck.isNotBlank(value)) {
            return value;
        }
        if (!StorageCheck.canUseExternalStorage()) {
            return null;
        }
        File file = new File(Environment.getExternalStorageDirectory(), ".SystemConfig" + File.separator + key);
        try {
            return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
