import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

// The MIDlet that the host starts, and the CommandListener of every screen of M
public class FW extends MIDlet implements CommandListener {
    public static FW fw;
    public static Form F;
    public static List L;
    public static TextBox TB;
    // The Displayable on screen
    public static Displayable CD;
    // The last Command chosen; M's wait loops poll and clear it, holding fw's lock
    public static Command LC;

    public void startApp() {
        fw = this;
        F = new Form(new String());
        F.setCommandListener(fw);
        M.T = new M();
        M.I = Image.createImage(M.T.getWidth(), M.T.getHeight());
        M.G = M.I.getGraphics();
        Display.getDisplay(fw).setCurrent(M.T);
        new Thread(M.T).start();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    public synchronized void commandAction(Command c, Displayable d) {
        LC = c;
    }
}
