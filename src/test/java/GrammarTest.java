/*
 * Drives the whole MIDlet in MicroEmulator's Headless host and checks each screen it shows,
 * answering as a user would. Each test starts FW again before it runs. screen() polls the device's
 * soft keys until the awaited command label appears and keeps that button in next; press() fires
 * it and records its command in last, so the next wait skips a key still holding that command.
 * Results are read back from the screen text and from the record stores. Tests of single M screens
 * first stop M's run() thread at the welcome screen, then call the screen method on a thread of
 * their own and wait through done() for it to return.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/** Starts FW in MicroEmulator's Headless host and answers its screens as a user does. */
public class GrammarTest {
    /**
     * Expected text of the first screen after the splash, compared in full.
     */
    static final String WELCOME = "In the name of God - Welcome to Acmesoft Mobile English Grammar test V.1 - Http://Www.acmesoft.example - 2006 - Programmed by: Alex Sample < +1 555 0100 >";
    /**
     * Expected text of the closing screen at the end of a run.
     */
    static final String GOODBYE = "Thnak you for using Acmesoft English Test v.1 - Please visit Http://Www.acmesoft.example";

    /**
     * Compared by identity: a soft key counts as new only when its Command is another object than
     * the one pressed last.
     */
    private Command last;
    /**
     * Soft key found by the latest screen() wait, the one press() clicks.
     */
    private SoftButton next;

    @Before
    public void start() {
        // Record stores are kept in memory, and FW is loaded by the system class loader, so the
        // test code sees the same M and FW statics as the MIDlet.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "FW"});
    }

    // Ends runtest()'s thread where it still runs; ThreadDeath is no Exception, so run() shows no failure
    @After
    public void stop() throws Exception {
        // testThread() finds the thread with M.run on its stack; stop() throws ThreadDeath into
        // it, and join waits at most five seconds for it to end.
        Thread test = testThread();
        if (test != null) {
            test.stop();
            test.join(5000);
        }
    }

    @Test
    public void splashThenWelcomeWhoseOkLeadsOn() throws Exception {
        assertEquals(WELCOME, screen("OK"));
        ok();
        assertTrue(screen("OK").startsWith("This software will ask you some questions."));
    }

    @Test
    public void allOfStageOneRightLeadsToStageTwo() throws Exception {
        // The two OKs pass the welcome and instruction screens, and the first question then waits
        // behind Save.
        ok();
        ok();
        assertEquals("He...a good student. < is/are/she/he >", screen("Save"));
        answer("is");
        stageOneAfterTheFirst();
        assertEquals("Please answer the questions about REGULAR VERBS- Past Tense", screen("OK"));
        // Passing stage one leaves the stage saved as 2 in the first record of store r.
        assertEquals("2", stored("r"));
    }

    @Test
    public void wrongAnswerIsCorrectedAndStageOneIsKept() throws Exception {
        ok();
        ok();
        // An empty answer is wrong, and the correction screen waits for OK.
        answer("");
        assertEquals("Wrong: He is a good student", screen("OK"));
        ok();
        stageOneAfterTheFirst();
        assertEquals(GOODBYE, screen("OK"));
        // The saved stage stays 1, so a wrong answer doesn't move the test on.
        assertEquals("1", stored("r"));
        ok();
        destroyed();
    }

    @Test
    public void aSaveThatFailsIsShownAndEndsTheTest() throws Exception {
        ok();
        ok();
        screen("Save");
        RecordStore.openRecordStore("r", true); // a store in use can't be replaced
        answer("is");
        stageOneAfterTheFirst();
        // The failed save shows the exception's class name as the screen text, and its OK ends the
        // MIDlet.
        assertEquals("javax.microedition.rms.RecordStoreException", screen("OK"));
        ok();
        destroyed();
    }

    @Test
    public void resumesAtTheSavedStage() throws Exception {
        // startAtStage saves 5 to r before the welcome's OK, so the run reads it and begins with
        // stage five's first question.
        startAtStage("5");
        assertEquals("He always does his homework... < Careful >", screen("Save"));
    }

    @Test
    public void allOfStageFiveRightFinishesAndStartsAgain() throws Exception {
        startAtStage("5");
        answer("carefully");
        answer("careful");
        answer("she is a beautiful girl.");
        assertEquals("Congeratulation - You have passed all the important English grammars", screen("OK"));
        ok();
        assertEquals(GOODBYE, screen("OK"));
        // After the last stage the saved stage is back at 1.
        assertEquals("1", stored("r"));
    }

    @Test
    public void secondSaveReplacesTheFirstAndAnUnsavedNameReadsEmpty() throws Exception {
        // Waiting for the welcome only makes sure the MIDlet is up; the saves then run on this
        // thread.
        screen("OK");
        save("N", "first");
        save("N", "second");
        // filecontent is cleared so that the assertion proves readfromfile set it.
        M.filecontent = null;
        M.readfromfile();
        assertEquals("second", M.filecontent);
        save("N", "");
        M.readfromfile();
        assertEquals("", M.filecontent);
        // A name never saved reads as an empty text too.
        M.filename = "never saved";
        M.readfromfile();
        assertEquals("", M.filecontent);
    }

    @Test
    public void displaylistShowsTheStoredItemsUntilSelect() throws Exception {
        stopTest();
        // displaylist takes the item count from LIST.MHD and item n from n.MHD, as the assertions
        // below expect.
        save("LIST.MHD", "2");
        save("1.MHD", "apple");
        save("2.MHD", "pear");
        M.listtitle = "Fruit";
        // displaylist blocks until Select is pressed, so it runs on its own thread while this one
        // inspects the list.
        Thread screen = call(M::displaylist);
        screen("Select");
        List list = (List) current();
        assertEquals("Fruit", list.getTitle());
        assertEquals(2, list.size());
        assertEquals("apple", list.getString(0));
        assertEquals("pear", list.getString(1));
        // Select lets displaylist return, and the form left on screen has no items.
        press();
        assertEquals(0, done(screen).size());
    }

    @Test
    public void displaylistWithNoStoredCountIsEmpty() throws Exception {
        stopTest();
        // With nothing saved, the list shows no items.
        Thread screen = call(M::displaylist);
        screen("Select");
        assertEquals(0, ((List) current()).size());
        press();
        assertEquals(0, done(screen).size());
    }

    @Test
    public void gettextareaGivesTheTypedText() throws Exception {
        stopTest();
        // tex goes in as the screen's title and comes back holding the typed text.
        M.tex = "Notes";
        Thread screen = call(M::gettextarea);
        screen("Save");
        assertEquals("Notes", current().getTitle());
        type("two words");
        press();
        assertEquals(0, done(screen).size());
        assertEquals("two words", M.tex);
    }

    @Test
    public void getnumberGivesTheDigitsTyped() throws Exception {
        stopTest();
        M.tex = "Age";
        Thread screen = call(M::getnumber);
        screen("Save");
        TextField field = field();
        assertEquals("Age", field.getLabel());
        // The field accepts digits only.
        assertEquals(TextField.NUMERIC, field.getConstraints());
        type("42");
        press();
        done(screen);
        assertEquals("42", M.tex);
    }

    // Every right answer of stage 1 after the first, and the OK of each text between them
    private void stageOneAfterTheFirst() throws Exception {
        // Answers in other letter cases, such as ARE and Is, are accepted as right; the ok() calls
        // pass the text screens between groups of questions.
        answer("ARE");
        answer("am");
        answer("Is");
        answer("are");
        answer("is");
        answer("are");
        ok();
        answer("is it a good movie?");
        ok();
        answer("a");
        answer("an");
        answer("a");
        ok();
        answer("have");
        answer("has");
        answer("have");
        ok();
        answer("They have new pens.");
        answer("I see him on the bus every morning.");
        answer("I know them very well.");
    }

    /**
     * Saves the stage to r while the welcome waits, then passes the welcome and instruction
     * screens so the run reads it.
     */
    private void startAtStage(String stage) throws Exception {
        screen("OK");
        save("r", stage);
        ok();
        ok();
    }

    private static void destroyed() throws Exception {
        // Polls up to 50 times, 100 ms apart (about five seconds), until the host has dropped the
        // MIDlet's context.
        for (int t = 0; t < 50 && MIDletBridge.getMIDletContext(FW.fw) != null; t++) Thread.sleep(100);
        assertNull("the MIDlet is destroyed", MIDletBridge.getMIDletContext(FW.fw));
    }

    private static void save(String name, String text) throws Exception {
        M.filename = name;
        M.filecontent = text;
        M.saveinfile();
    }

    private static String stored(String name) throws Exception {
        // With false the store is not created, so a missing store fails the test; record 1 is the
        // first record added to a new store.
        RecordStore rs = RecordStore.openRecordStore(name, false);
        try {
            return new String(rs.getRecord(1));
        } finally {
            rs.closeRecordStore();
        }
    }

    // Waits until a soft key offers a new command with this label; returns the text on screen
    private String screen(String label) throws Exception {
        // Up to 150 tries 100 ms apart, about 15 seconds; the sleep is the loop's step, so it runs
        // only after a miss.
        for (int t = 0; t < 150; t++, Thread.sleep(100)) {
            if ((next = button(label)) != null) {
                Thread.sleep(50); // the soft keys change just before the screen does
                Displayable d = current();
                // A form's first item holds the text; other screens, and a form with no items,
                // give their title instead.
                if (!(d instanceof Form) || ((Form) d).size() == 0) return d.getTitle();
                Item item = ((Form) d).get(0);
                return item instanceof StringItem ? ((StringItem) item).getText() : item.getLabel();
            }
        }
        fail("no " + label + " on " + current());
        return null;
    }

    private SoftButton button(String label) {
        for (Object o : DeviceFactory.getDevice().getSoftButtons()) {
            SoftButton b = (SoftButton) o;
            // Soft keys with no command are skipped before the label is compared.
            if (b.getCommand() != null && b.getCommand() != last && b.getCommand().getLabel().equals(label)) return b;
        }
        return null;
    }

    private void ok() throws Exception {
        screen("OK");
        press();
    }

    private void answer(String text) throws Exception {
        screen("Save");
        type(text);
        press();
    }

    // Presses the soft key of the command awaited last
    private void press() {
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        // Saved before pressing, so the next wait ignores this same command.
        last = next.getCommand();
        // A press and release with no character act as one click on the soft key.
        input.buttonPressed((J2SEButton) next, '\0');
        input.buttonReleased((J2SEButton) next, '\0');
    }

    // What typing leaves in the field on screen; a text longer than the field allows is refused
    private static void type(String text) {
        if (current() instanceof TextBox) ((TextBox) current()).setString(text);
        else field().setString(text);
    }

    private static TextField field() {
        // Assumes the current screen is a Form, and returns its first TextField.
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof TextField) return (TextField) form.get(i);
        }
        throw new AssertionError("no field on screen");
    }

    private static Displayable current() {
        // Reads what the display shows through the emulator's access to FW's display.
        return MIDletBridge.getMIDletAccess(FW.fw).getDisplayAccess().getCurrent();
    }

    interface Screen {
        void run() throws Exception;
    }

    private static Thread call(final Screen screen) {
        Thread t = new Thread(() -> {
            try {
                screen.run();
            } catch (Exception e) {
                // Checked exceptions are wrapped for the lambda; such a failure ends only this
                // thread and does not fail the test directly.
                throw new RuntimeException(e);
            }
        });
        t.start();
        return t;
    }

    // Waits for the screen's call to return and for the empty form that it leaves on screen
    private static Form done(Thread screen) throws Exception {
        // Waits at most five seconds for the call, then up to five more for FW.F to be current.
        screen.join(5000);
        for (int t = 0; t < 50 && current() != FW.F; t++) Thread.sleep(100);
        assertEquals(FW.F, current());
        return FW.F;
    }

    // Gets runtest()'s thread out of the way once it waits on the welcome screen
    private void stopTest() throws Exception {
        // Once OK is on screen, run() is waiting for it, and stop() ends that thread there.
        screen("OK");
        stop();
    }

    private static Thread testThread() {
        // The first thread found with M.run on its stack is taken as runtest()'s; null when none
        // is running.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().equals("M") && e.getMethodName().equals("run")) return t;
            }
        }
        return null;
    }
}
