package unnamed;

import com.blankj.utilcode.util.TimeUtils;

import java.text.DateFormat;

/** Milliseconds to text and back with a given format. */
public class DateFormatUtils {
    public static String millis2String(long millis, DateFormat format) {
        return TimeUtils.millis2String(millis, format);
    }

    /** -1 when the text does not match the format. */
    public static long string2Millis(String time, DateFormat format) {
        return TimeUtils.string2Millis(time, format);
    }
}
