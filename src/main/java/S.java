public class S {
    // The number in the text, 0 for a text that is no number
    public static int parseInt(String s) {
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { return 0; }
    }
}
