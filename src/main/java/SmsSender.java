/*
 * Wraps the Samsung SMS calls in two static helpers that turn any exception into false, so callers
 * check a boolean.
 */
import com.samsung.util.SM;
import com.samsung.util.SMS;

public final class SmsSender {
    public static boolean isSmsSupported() {
        boolean supported = false;
        try {
            supported = SMS.isSupported();
        } catch (Exception e) {
        }
        // Any exception from the support check leaves this false.
        return supported;
    }

    public static boolean sendSms(String number, String message) {
        try {
            SM sms = new SM();
            sms.setDestAddress(number);
            sms.setData(message);
            SMS.send(sms);
            // True only means send returned without throwing.
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
