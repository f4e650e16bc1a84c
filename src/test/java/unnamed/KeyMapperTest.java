package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules: the key codes that KeyMapper gives the program. */
public class KeyMapperTest {
    private static FolderScreen canvas;

    @BeforeClass
    public static void device() {
        Phone.device();
        canvas = new FolderScreen();
    }

    @Test
    public void codesOfTheDefaultHandset() {
        PlatformDetector.platform = 0;
        new KeyMapper();
        // printing keys as they are
        assertEquals('#', KeyMapper.mapKey('#', canvas));
        assertEquals('q', KeyMapper.mapKey('q', canvas));
        assertEquals(' ', KeyMapper.mapKey(' ', canvas));
        // table columns: soft keys, clear, select
        assertEquals(-256, KeyMapper.mapKey(-6, canvas));
        assertEquals(-257, KeyMapper.mapKey(-7, canvas));
        assertEquals(-258, KeyMapper.mapKey(-8, canvas));
        assertEquals(-260, KeyMapper.mapKey(-10, canvas));
        // game actions of this device (UP -1, DOWN -2, LEFT -3, RIGHT -4, SELECT -5)
        assertEquals(-1, KeyMapper.mapKey(-1, canvas));
        assertEquals(-6, KeyMapper.mapKey(-2, canvas));
        assertEquals(-2, KeyMapper.mapKey(-3, canvas));
        assertEquals(-5, KeyMapper.mapKey(-4, canvas));
        assertEquals(-8, KeyMapper.mapKey(-5, canvas));
        // neither in the table nor a game action
        assertEquals(0, KeyMapper.mapKey(-99, canvas));

        // every platform has a row; platform 4 repeats the default one (the map is shared, so last)
        for (int platform = 1; platform <= 4; platform++) {
            PlatformDetector.platform = platform;
            new KeyMapper();
        }
        assertEquals(-256, KeyMapper.mapKey(-6, canvas));
        assertEquals(-257, KeyMapper.mapKey(-7, canvas));
    }
}
