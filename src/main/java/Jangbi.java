import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Jangbi extends MIDlet {
    private Display display;
    private JangbiCanvas thegame;

    public Jangbi() {
        thegame = new JangbiCanvas(this);
        display = Display.getDisplay(this);
        display.setCurrent(thegame);
    }
    
    public void startApp() {

        // The platform may call startApp again after a pause; init starts the frame loop only once.
        thegame.init();
        

    }
    public void pauseApp() {

    }
    public void destroyApp(boolean unconditional) {

    }
}
