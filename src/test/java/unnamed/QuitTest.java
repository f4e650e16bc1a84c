/*
 * Opens the menu with ASTERISK, moves UP to Quit and selects it, then waits until the emulator no
 * longer holds this MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertNull;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.junit.Test;

/** Job: Quit closes the record store and ends the MIDlet. */
public class QuitTest {
    @Test
    public void quitClosesStoreAndEnds() throws Exception {
        MIDlet m = Phone.start();
        Object resources = Phone.get(m, "resources");
        Phone.press("ASTERISK", "UP", "SELECT");
        Phone.await(() -> MIDletBridge.getCurrentMIDlet() != m);
        // Both the resources' store field and the MIDlet's static instance are cleared once it has
        // ended.
        assertNull(Phone.get(resources, "store"));
        assertNull(Phone.get(m.getClass(), "instance"));
    }
}
