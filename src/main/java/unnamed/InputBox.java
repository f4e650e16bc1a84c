/*
 * Native text entry screen that returns its result to an EditField. An OK command copies the typed
 * string into editor, which must be set beforehand, and any other command discards it. Either way
 * the midlet's displayedItem is shown again, and it is first put back in full-screen mode and
 * restarted when it is the current screen.
 */
package unnamed;

import com.galronor.j2me.GalroNorMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class InputBox extends TextBox implements CommandListener
{
    InputBox(String title, String text, int maxSize, int constraints)
    {
        super(title, text, maxSize, constraints);
    }

    EditField editor;

    public final void commandAction(Command command, Displayable displayable)
    {
        int cmd = command.getCommandType();
        if (cmd == Command.OK)
        {
            editor.setText(getString());
        }

        GalroNorMidlet midlet = GalroNorMidlet.instance;
        if (midlet.displayedItem != null)
        {
            if (midlet.displayedItem == midlet.currentScreen)
            {
                midlet.currentScreen.setFullScreenMode(true);
                midlet.currentScreen.start();
            }
            Display.getDisplay(midlet).setCurrent(midlet.displayedItem);
        }
    }
}
