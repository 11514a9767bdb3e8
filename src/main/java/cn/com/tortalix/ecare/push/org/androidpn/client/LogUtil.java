package cn.com.tortalix.ecare.push.org.androidpn.client;

/**
 * Util class for tagging log messages.
 *
 */
public class LogUtil {

    /**
     * Builds a tag from the simple class name, e.g. Notifier gives "Androidpn_Notifier".
     */
    public static String makeLogTag(Class cls) {
        return "Androidpn_" + cls.getSimpleName();
    }

}
