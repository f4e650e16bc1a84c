package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

public final class KeyMapper {
    private static final byte[][] keyCodeTable = {
            {-6, -7, -8, -50, -10, -11, -102},

            {-21, -22, -8, -50, -10, -11, -23},

            {-1, -4, -8, -50, -11, -12, -23},

            {0, 0, 8, 0, 10, 0, 0},

            {-6, -7, -8, -50, -10, -11, -102}
    };

    /**
     * Shared by all instances and empty until a KeyMapper is constructed. Before that, mapKey
     * finds no symbol keys.
     */
    private static final Hashtable keyMap = new Hashtable(keyCodeTable[0].length);

    public KeyMapper() {
        //init the key map on instantiation of this class:
        byte[] kcodes = keyCodeTable[PlatformDetector.platform];
        //setup the key map with the possible return values...
        for (int i = 0; i < kcodes.length; i++) {
            Integer kc = new Integer(kcodes[i]);
            //-256 to -262:
            Integer ac = new Integer(-256 - i);
            // Duplicate codes in a row let the later column win. In row 3, code 0 ends up as
            // action -262.
            keyMap.put(kc, ac);
        }
    }

    public static final int mapKey(int keyCode, Canvas canvas) {
        int action = 0;
        // positive key codes are printing keys and map directly
        if (keyCode > 0) {
            // For example, '#' stays 35 and '0' stays 48.
            action = keyCode;
        } else {  // deal with game keys or symbol keys
            Integer mapped = (Integer) keyMap.get(new Integer(keyCode));
            action = (mapped != null ? mapped.intValue() : 0);

            // Symbol actions bypass game-action translation.
            if (action <= -256) {  //This is a symbol key!
                return action;
            }

            int gameAction = canvas.getGameAction(keyCode);
            if (gameAction <= 0) {
                return action;
            }

            int xlateKeyCode = canvas.getKeyCode(gameAction);
            if (xlateKeyCode > 0 || xlateKeyCode == keyCode) {
                // give it back as a system key
                action = -gameAction;
            } else if (xlateKeyCode < 0) {
                // translated key code is a symbol, look it up
                Integer xlateMapped = (Integer) keyMap.get(new Integer(xlateKeyCode));
                action = (xlateMapped != null ? xlateMapped.intValue() : 0);
            }
        }

        return action;
    }
}
