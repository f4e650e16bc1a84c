package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

public final class PlatformDetector {
    static int platform = 0;
    public final String appId;
    public final String channel;
    public static String wapProfile;
    public static String userAgent;

    /**
     * The first matching rule wins, either on the platform name or on the exact set of game action
     * key codes. If nothing matches, platform is 0.
     */
    public PlatformDetector(MIDlet midlet, Canvas screen) {
        String platformName;
        // A missing platform property becomes "", so every name check fails and only the key code
        // checks can match.
        String lowerPlatform = (platformName = System.getProperty("microedition.platform")) != null ? platformName.toLowerCase() : "";
        String wapProfileValue;
        wapProfile = ((wapProfileValue = midlet.getAppProperty("x-wap-profile")) != null) ? wapProfileValue : null;
        String userAgentValue;
        userAgent = ((userAgentValue = midlet.getAppProperty("User-Agent")) != null) ? userAgentValue : null;
        String appIdValue = midlet.getAppProperty("Dl-Id");
        appId = appIdValue != null ? appIdValue : "";
        channel = "0";
        // Key codes the canvas reports for the game actions FIRE, UP, DOWN, LEFT and RIGHT.
        int key1 = screen.getKeyCode(8);
        int key2 = screen.getKeyCode(1);
        int key3 = screen.getKeyCode(6);
        int key4 = screen.getKeyCode(2);
        int key5 = screen.getKeyCode(5);
        // Guess the handset family from the platform name and the game key codes
        platform = -1;

        if (lowerPlatform.indexOf("nokia") >= 0 ||
            lowerPlatform.indexOf("sonyericsson") >= 0 ||
            lowerPlatform.indexOf("samsung") >= 0) {
            platform = 0;
        }
        if (platform == -1 && (lowerPlatform.indexOf("motorola") >= 0 ||
            (key1 == -20 && key2 == -1 && key3 == -6 && key4 == -2 && key5 == -5))) {
            platform = 1;
        }
        if (platform == -1 && (lowerPlatform.indexOf("benq") >= 0 ||
            lowerPlatform.indexOf("siemens") >= 0 ||
            (key1 == -26 && key2 == -59 && key3 == -60 && key4 == -61 && key5 == -62))) {
            platform = 2;
        }
        // The trailing spaces in "rim " and "intent " are part of the match.
        if (platform == -1 && (lowerPlatform.indexOf("rim ") >= 0 ||
            (key1 == -8 && key2 == 1 && key3 == 6 && key4 == 2 && key5 == 5))) {
            platform = 3;
        }
        // 4 can also come from the x-wap-profile property containing either marker, matched with
        // case.
        if (platform == -1 && (lowerPlatform.indexOf("intent ") >= 0 ||
            (wapProfileValue != null && (wapProfileValue.indexOf("htcmms") >= 0 || wapProfileValue.indexOf("/HTC/") >= 0)))) {
            platform = 4;
        }
        if (platform == -1) {
            platform = 0;
        }
    }
}
