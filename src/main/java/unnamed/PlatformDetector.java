/*
 * Works out a handset family code from the platform property, the key codes the canvas reports for
 * the game actions and the x-wap-profile attribute, and stores it in the static platform field. It
 * also keeps the x-wap-profile and User-Agent attributes in static fields, and keeps the Dl-Id
 * attribute, or an empty string, in appId.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

public final class PlatformDetector {
    static int platform = 0;
    public final String appId;
    public final String channel;
    public static String wapProfile;
    public static String userAgent;

    public PlatformDetector(MIDlet midlet, Canvas screen) {
        String platformName;
        // A missing platform property becomes an empty string, so every name test fails and only
        // the key-code tests can match.
        String lowerPlatform = (platformName = System.getProperty("microedition.platform")) != null ? platformName.toLowerCase() : "";
        wapProfile = midlet.getAppProperty("x-wap-profile");
        userAgent = midlet.getAppProperty("User-Agent");
        String appIdValue = midlet.getAppProperty("Dl-Id");
        appId = appIdValue != null ? appIdValue : "";
        channel = "0";
        int fireKey = screen.getKeyCode(Canvas.FIRE);
        int upKey = screen.getKeyCode(Canvas.UP);
        int downKey = screen.getKeyCode(Canvas.DOWN);
        int leftKey = screen.getKeyCode(Canvas.LEFT);
        int rightKey = screen.getKeyCode(Canvas.RIGHT);
        // Guess the handset family from the platform name and the game key codes
        platform = -1;

        if (lowerPlatform.indexOf("nokia") >= 0 ||
            lowerPlatform.indexOf("sonyericsson") >= 0 ||
            lowerPlatform.indexOf("samsung") >= 0) {
            platform = 0;
        }
        if (platform == -1 && (lowerPlatform.indexOf("motorola") >= 0 ||
            (fireKey == -20 && upKey == -1 && downKey == -6 && leftKey == -2 && rightKey == -5))) {
            platform = 1;
        }
        if (platform == -1 && (lowerPlatform.indexOf("benq") >= 0 ||
            lowerPlatform.indexOf("siemens") >= 0 ||
            (fireKey == -26 && upKey == -59 && downKey == -60 && leftKey == -61 && rightKey == -62))) {
            platform = 2;
        }
        if (platform == -1 && (lowerPlatform.indexOf("rim ") >= 0 ||
            (fireKey == -8 && upKey == 1 && downKey == 6 && leftKey == 2 && rightKey == 5))) {
            platform = 3;
        }
        // The profile test runs on the raw attribute, so it is case-sensitive, unlike the tests on
        // the lowered platform string.
        if (platform == -1 && (lowerPlatform.indexOf("intent ") >= 0 ||
            (wapProfile != null && (wapProfile.indexOf("htcmms") >= 0 || wapProfile.indexOf("/HTC/") >= 0)))) {
            platform = 4;
        }
        if (platform == -1) {
            platform = 0;
        }
    }
}
