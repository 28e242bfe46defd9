import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 8: the menu's Exit entry ends the MIDlet. */
public class ExitTest {
	@Test
	public void exitEntryEndsTheMidlet() {
		Game.start();
		Game.waitFor(() -> ((Intro) Game.state()).State == Intro.MAINMENU);
		Game.press(Game.UP, Game.SELECT);
		Game.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Game.midlet);
	}
}
