/*
 * Reads the application's Dl-Id property into appId and sorts the handset into the static
 * deviceType code 0 to 3. It tests substrings of the microedition.platform property and the key
 * codes the canvas reports for FIRE and the four directions. Because deviceType is static, each
 * new profile overwrites the value seen by every reader.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

//////////////////////////////////////////////////////////////////////
// class DeviceProfile
//    This class takes care of the device specific properties and behavior.
//
public final class DeviceProfile {
    static int deviceType = 0;
    
    public final String appId;
    public final String channel;
    
    public DeviceProfile(MIDlet midlet, Canvas canvas) {
        String sysProp = System.getProperty("microedition.platform");
        String str;
        // appId falls back to an empty string when the descriptor has no Dl-Id entry.
        this.appId = (str = midlet.getAppProperty("Dl-Id")) != null ? str : "";
        this.channel = "0";
        
        int fireKey = canvas.getKeyCode(Canvas.FIRE);
        int upKey = canvas.getKeyCode(Canvas.UP);
        int downKey = canvas.getKeyCode(Canvas.DOWN);
        int leftKey = canvas.getKeyCode(Canvas.LEFT);
        int rightKey = canvas.getKeyCode(Canvas.RIGHT);
        
        // -1 means unclassified. Each later test runs only while the value is still -1, so the
        // first match wins, and an unmatched handset falls back to 0. indexOf is case-sensitive,
        // so each name matches only in the exact case written.
        deviceType = -1;
        if (sysProp.indexOf("nokia") >= 0 || sysProp.indexOf("sonyericsson") >= 0 || sysProp.indexOf("samsung") >= 0) 
        	deviceType = 0;
        // Besides the platform name, a handset also matches when all five key codes equal the
        // listed set exactly.
        if (deviceType == -1 && (sysProp.indexOf("motorola") >= 0 || (fireKey == -20 && upKey == -1 && downKey == -6 && leftKey == -2 && rightKey == -5))) 
        	deviceType = 1;
        if (deviceType == -1 && (sysProp.indexOf("benq") >= 0 || sysProp.indexOf("siemens") >= 0 || (fireKey == -26 && upKey == -59 && downKey == -60 && leftKey == -61 && rightKey == -62))) 
        	deviceType = 2;
        if (deviceType == -1 && (sysProp.indexOf("RIM ") >= 0 || (fireKey == -8 && upKey == 1 && downKey == 6 && leftKey == 2 && rightKey == 5))) 
        	deviceType = 3;
        sysProp = midlet.getAppProperty("User-Agent");
        if (deviceType == -1) 
        	deviceType = 0;
    }
}
