import javax.microedition.lcdui.TextField;

// Fields on the form FW.F
public class FS {
    // Appends a TextField and returns its index
    public static int append(String label, String text, int maxSize, int constraints) {
        return FW.F.append(new TextField(label, text, maxSize, constraints));
    }

    // The text of the TextField at that index of FW.F
    public static String getString(int index) {
        return ((TextField) FW.F.get(index)).getString();
    }
}
