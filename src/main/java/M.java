/*
 * Runs a staged English grammar quiz and remembers how far the user got. run() calls runtest(),
 * which shows a splash image and then works through five levels of questions using the static
 * helpers. Each helper puts up a screen and adds one new command. It then blocks, polling FW.LC
 * every 100 ms until that exact command arrives, and finally installs a fresh empty Form as FW.F
 * and FW.CD. Data moves between the helpers only through static fields: tex carries a prompt in
 * and the typed answer out, and filename and filecontent carry a record store name and its text.
 * The level reached is stored as a number under the name "r", so a later run resumes at the first
 * level not yet passed.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public class M extends Canvas implements Runnable {
    //Important variables
    public static Random RNG;
    /**
     * Image that paint copies to the top-left corner of the canvas on every repaint.
     */
    public static Image I;
    /**
     * Canvas that runtest asks to repaint and service right after drawing the splash image on G.
     */
    public static M T;
    public static Graphics G;
    /**
     * KC keeps the code of the last key pressed, while KP is cleared on release, so a nonzero KP
     * means a key is still held down.
     */
    public static int KC, KP;
    public static int[] IC;
    /**
     * itemid takes the id returned by the latest append, which getnumber and gettext use to read
     * their field back; i and m are the item count and loop counter in displaylist.
     */
    public static int itemid, i, m, nextid,
                       index, prg, image_id;
    /**
     * play is replaced by each screen helper with its own new command, and the identity of that
     * object is what ends the helper's wait loop.
     */
    public static Command cmdnext, click, play,
                             cmdquit;
    /**
     * Store handle shared by the file helpers; each of them closes it before returning.
     */
    public static RecordStore rs;
    public static String tex, filename, filecontent, listtitle, itemtext;
    //Test variables
    public static int rt;
    
    public void paint(Graphics g) {
        g.drawImage(I, 0, 0, Graphics.TOP | Graphics.LEFT );
    }
    
    public void run() {
        // A failure at any step of runtest() is shown on screen, and its OK ends the application.
        try { runtest(); } catch(Exception e) { tex = e.toString(); try { displaytext(); } catch(Exception x) { } FW.fw.destroyApp(true); }
    }
    
    public void keyPressed(int keyCode) {
        KC = keyCode;
        KP = keyCode;
    }
 
    public void keyReleased(int keyCode) {
        KP = 0;
    }
    
    // Display Text Form
    public static void displaytext() throws Exception {
        // The text is appended to whatever FW.F holds at the time; this method sets no listener on
        // FW.F, so it relies on the one attached by the previous helper's final reset.
        itemid = FW.F.append(tex);
        Display.getDisplay(FW.fw).setCurrent(FW.F);
        FW.CD = FW.F;
        // A new Command is made on each call, so the identity test below matches only this
        // screen's OK and not a command object from an earlier screen.
        play = new Command("OK", Command.SCREEN, 1);
        FW.CD.addCommand(play);
        // Wait until the command is chosen, consuming every other one
        Command command;
        do {
            Thread.sleep(100);
            // Reading and clearing FW.LC under the lock on FW.fw takes each delivered command
            // once; any command other than play is dropped, and the loop keeps waiting until play
            // is chosen.
            synchronized (FW.fw) { command = FW.LC; FW.LC = null; }
        } while (command != play) ;
        // After OK, a new empty Form with the listener attached replaces the text, so the next
        // helper starts from a blank screen.
        FW.F = new Form(new String());
        FW.F.setCommandListener(FW.fw);
        Display.getDisplay(FW.fw).setCurrent(FW.F);
        FW.CD = FW.F;
    }

    // SaveInFile primitive
    public static void saveinfile() throws Exception {
        // The store named filename is deleted before it is opened and given filecontent; index
        // takes the id returned for the added record.
        RS.delete( filename ) ;
        rs = RS.open( filename ) ;
        index = RS.add(rs, filecontent) ;
        RS.close(rs);
    }
    
    // ReadFromFile Primitive
    public static void readfromfile() throws Exception {
        //Open the file 
        rs = RS.open(filename) ;
        nextid = RS.nextId( rs ) ;
        // Only record 1 is read into filecontent, whatever else the store holds.
        filecontent = RS.read(rs, 1);
        RS.close(rs) ;
    }
    
    //List Display
    public static void displaylist() throws Exception {
        FW.L = new List(listtitle, List.IMPLICIT);
        Display.getDisplay(FW.fw).setCurrent(FW.L);
        FW.CD = FW.L;
        FW.L.setCommandListener(FW.fw);
        //Get The List Items count
        filename = new String("LIST.MHD");
        // LIST.MHD holds the item count as text in record 1; each item's text sits in record 1 of
        // its own store named after its number.
        rs = RS.open(filename) ;
        //Get nextid
        nextid = RS.nextId( rs ) ;
        filecontent = RS.read(rs, 1);
        RS.close( rs ) ;
        // Worked example: if LIST.MHD holds "3", the loop opens 1.MHD, 2.MHD and 3.MHD and appends
        // their texts in that order; a count of 0 leaves the list empty.
        i = S.parseInt(filecontent);
        for (m=1; m <= i; m++) {
            filename = new String(new StringBuffer().append(m ).toString() +".MHD");
            rs = RS.open(filename) ;
            nextid = RS.nextId( rs ) ;
            filecontent = RS.read(rs, 1);
            RS.close( rs ) ;
            // Append it to the list
            itemid = FW.L.append(filecontent, null);
        }
        // The list then waits for Select exactly as displaytext waits for OK, and is replaced by
        // an empty form afterwards.
        play = new Command("Select", Command.SCREEN, 1);
        FW.CD.addCommand(play);
        Command command;
        do {
            Thread.sleep(100);
            synchronized (FW.fw) { command = FW.LC; FW.LC = null; }
        } while (command != play) ;
        FW.F = new Form(new String());
        FW.F.setCommandListener(FW.fw);
        Display.getDisplay(FW.fw).setCurrent(FW.F);
        FW.CD = FW.F;
    }
    
    // Get TextArea
    public static void gettextarea() throws Exception {
        // tex is the title on entry and is replaced by the entered text on exit. Input is limited
        // to 200 characters.
        FW.TB = new TextBox(tex, "", 200, TextField.ANY);
        // The text box replaces the current screen and becomes FW.CD, so the Save command added
        // below belongs to it.
        Display.getDisplay(FW.fw).setCurrent(FW.TB);
        FW.CD = FW.TB;
        FW.TB.setCommandListener(FW.fw);
        play = new Command("Save", Command.SCREEN, 1);
        FW.CD.addCommand(play);
        Command command;
        do {
            Thread.sleep(100);
            synchronized (FW.fw) { command = FW.LC; FW.LC = null; }
        } while (command != play) ;
        // The text is read before the text box is replaced by the empty form.
        tex = FW.TB.getString();
        //Now go back to an empty form
        FW.F = new Form(new String());
        FW.F.setCommandListener(FW.fw);
        Display.getDisplay(FW.fw).setCurrent(FW.F);
        FW.CD = FW.F;
    }

    // Get Number
    public static void getnumber() throws Exception {
        Display.getDisplay(FW.fw).setCurrent(FW.F);
        FW.CD = FW.F;
        // FS.append gets tex as the label, an empty start value, a 20 character limit and
        // TextField.NUMERIC; the returned id is kept in itemid and used to read the value back
        // after Save.
        itemid = FS.append(tex, "", 20, TextField.NUMERIC);
        play = new Command("Save", Command.SCREEN, 1);
        FW.CD.addCommand(play);
        Command command;
        do {
            Thread.sleep(100);
            synchronized (FW.fw) { command = FW.LC; FW.LC = null; }
        } while (command != play) ;
        tex = FS.getString(itemid);
        //Now go back to an empty form
        FW.F = new Form(new String());
        FW.F.setCommandListener(FW.fw);
        Display.getDisplay(FW.fw).setCurrent(FW.F);
        FW.CD = FW.F;
    }
    
    // Get Text 
    public static void gettext() throws Exception {
        Display.getDisplay(FW.fw).setCurrent(FW.F);
        FW.CD = FW.F;
        // Same flow as getnumber, but accepting up to 200 characters of any text; runtest uses
        // this for every quiz answer.
        itemid = FS.append(tex, "", 200, TextField.ANY);
        play = new Command("Save", Command.SCREEN, 1);
        FW.CD.addCommand(play);
        Command command;
        do {
            Thread.sleep(100);
            synchronized (FW.fw) { command = FW.LC; FW.LC = null; }
        } while (command != play) ;
        tex = FS.getString(itemid);
        //Now go back to an empty form
        FW.F = new Form(new String());
        FW.F.setCommandListener(FW.fw);
        Display.getDisplay(FW.fw).setCurrent(FW.F);
        FW.CD = FW.F;
    }
    
    //==================================================================================================
     
    public static void runtest() throws Exception {
        /* Initialize variables */
        RNG = new Random();
        // Every static field is reset here because static values last as long as the class stays
        // loaded, so values from an earlier run cannot carry into this one.
        IC = new int[25]; KC = 0; KP = 0;
        itemid = 0; i = 0; m = 0; nextid = 0; index = 0; prg = 0; image_id = 0;
        rt = 0;
        cmdnext = new Command(new String(), Command.SCREEN, 1); play = new Command(new String(), Command.SCREEN, 1); 
        click = new Command(new String(), Command.SCREEN, 1); cmdquit = new Command(new String(), Command.SCREEN, 1); 
        tex = new String(); filename = new String(); filecontent = new String(); listtitle = new String(); itemtext = new String();
        //Then show the grammar splash image
        G.drawImage(Image.createImage("/grammar.PNG"), 0, 0, Graphics.TOP | Graphics.LEFT);T.repaint(); T.serviceRepaints();
        // The splash stays up for 5000 ms, five seconds, before the introduction text.
        Thread.sleep(5000);
        //Now go and look Introduction
        tex = new String("In the name of God - Welcome to Acmesoft Mobile English Grammar test V.1 - Http://Www.acmesoft.example - 2006 - Programmed by: Alex Sample < +1 555 0100 >");
        // Each displaytext call blocks until OK, so the two introduction screens appear one after
        // the other.
        displaytext();
        tex = new String("This software will ask you some questions. If you will answer them right, it wont ask you them again in the next time you will run this software");
        displaytext();
        //Load grammar test result from file
        filename = new String(String.valueOf('r'));
        // Reads the saved level from the store named "r"; String.valueOf('r') is that
        // one-character name.
        readfromfile();
        // rt takes the parsed level; a 0 is turned into level 1 just below, so a stored 0 starts a
        // new test from the first level.
        rt = S.parseInt(filecontent);
        //Validate the status<If the status<>0 then go to the correct status else startup a new test>
        if (rt==0) rt = 1;
        //Step1-0
        if (rt==1) {
            // Every level follows this pattern: rt is moved to the next level first, any wrong
            // answer puts it back, and the following if tests see the new value. Worked example:
            // starting at 1 with all answers right leaves rt at 2, which is saved and lets the
            // rt==2 block run at once; one wrong answer leaves rt at 1, so levels 2 to 5 and the
            // finish are skipped and 1 is saved again.
            rt = 2;
            tex = new String("He...a good student. < is/are/she/he >");
            gettext();
            // Uppercasing makes the check ignore case only: "is" and "Is" match "IS", but "is." or
            // a trailing space does not, since compareTo must return 0, which needs an exact
            // match.
            tex = new String(tex); tex = tex.toUpperCase();
            // On a wrong answer the correct sentence is shown and rt goes back to 1, yet the
            // remaining questions of the level are still asked.
            if (tex.compareTo("IS")==0 ) {} else { tex = new String("Wrong: He is a good student"); displaytext(); rt = 1; }
            tex = new String("They...old friends. <is/are/she/he>");
            gettext();
            tex = new String(tex); tex = tex.toUpperCase();
            if (tex.compareTo("ARE")==0 ) {} else { tex = new String("Wrong: They are old friends."); displaytext(); rt = 1; }
            tex = new String("I...a student. < is/are/am >");
            gettext();
            tex = new String(tex); tex = tex.toUpperCase();
            if (tex.compareTo("AM")==0 ) {} else { tex = new String("Wrong: I am a student"); displaytext(); rt = 1; }
            tex = new String("John...absent from class today. < is/are/she/he >");
            gettext();
            tex = new String(tex); tex = tex.toUpperCase();
            if (tex.compareTo("IS")==0 ) {} else { tex = new String("Wrong: John is absent from class today."); displaytext(); rt = 1; }
            tex = new String("We...both students. < is/are/she/he >");
            gettext();
            tex = new String(tex); tex = tex.toUpperCase();
            if (tex.compareTo("ARE")==0 ) {} else { tex = new String("Wrong: We are both students"); displaytext(); rt = 1; }
            tex = new String("The sky...clear. < is/are/she/he >");
            gettext();
            tex = new String(tex); tex = tex.toUpperCase();
            if (tex.compareTo("IS")==0 ) {} else { tex = new String("Wrong: The sky is clear"); displaytext(); rt = 1; }
            tex = new String("She and john...both good students. < is/are/she/he >");
            gettext();
            tex = new String(tex); tex = tex.toUpperCase();
            if (tex.compareTo("ARE")==0 ) {} else { tex = new String("Wrong: She and john are both good students."); displaytext(); rt = 1; }
            tex = new String("You can make the negative form and question form. For example: They are in Europe now => They are not in Europe now / And question form: Are they in Europe now?");
            // Explanation screens between questions only call displaytext and never change rt.
            displaytext();
            tex = new String("It is a good movie <make a question>");
            gettext();
            tex = new String(tex); tex = tex.toUpperCase();
            // Sentence answers must match the whole sentence including punctuation: "is it a good
            // movie?" passes, but "Is it a good movie" does not.
            if (tex.compareTo("IS IT A GOOD MOVIE?")==0 ) {} else { tex = new String("Wrong: Is it a good movie?"); displaytext(); rt = 1; }
            //Step1-1
            tex = new String("Read this text: A book / An Egg < An for those words which they are begin with IEOU> / A girl / AN Old friend / A door /  AN HOUR < Because we read it like our >");
            displaytext();
            tex = new String("...woman <an/a>");
            gettext();
            tex = new String(tex); tex = tex.toUpperCase();
            // String.valueOf('A') is the one-letter answer "A".
            if (tex.compareTo(String.valueOf('A'))==0 ) {} else { tex = new String("Wrong: A woman"); displaytext(); rt = 1; }
            tex = new String("...old woman. < a/an >");
            gettext();
            tex = new String(tex); tex = tex.toUpperCase();
            if (tex.compareTo("AN")==0 ) {} else { tex = new String("Wrong: An old woman"); displaytext(); rt = 1; }
            tex = new String("...pear < a/an >");
            gettext();
            tex = new String(tex); tex = tex.toUpperCase();
            if (tex.compareTo(String.valueOf('A'))==0 ) {} else { tex = new String("Wrong: A pear"); displaytext(); rt = 1; }
            //Step 1-2
            tex = new String("Read this text please: I have / You have / HE,SHE,IT has / We have / You have / They have");
            displaytext();
            tex = new String("They...a new car <has/have>");
            gettext();
            tex = new String(tex); tex = tex.toUpperCase();
            if (tex.compareTo("HAVE")==0 ) {} else { tex = new String("Wrong: They have a new car."); displaytext(); rt = 1; }
            tex = new String("Harrys dog...a long tail. < has/have >");
            gettext();
            tex = new String(tex); tex = tex.toUpperCase();
            if (tex.compareTo("HAS")==0 ) {} else { tex = new String("Wrong: Harrys dog has a long tail"); displaytext(); rt = 1; }
            tex = new String("I...a charge account. < has/have >");
            gettext();
            tex = new String(tex); tex = tex.toUpperCase();
            if (tex.compareTo("HAVE")==0 ) {} else { tex = new String("Wrong: I have a charge account"); displaytext(); rt = 1; }
            //Step 1-3
            tex = new String("Please read the text: The sky has many stars tonight ---> IT has many stars tonight");
            displaytext();
            tex = new String("All the students have new pens. < Chenage it >");
            gettext();
            tex = new String(tex); tex = tex.toUpperCase();
            if (tex.compareTo("THEY HAVE NEW PENS.")==0 ) {} else { tex = new String("Wrong: They have new pens.  <--- DON NOT FORGET A DOT"); displaytext(); rt = 1; }
            tex = new String("I see Mr.Smith on the bus every morning. < Chenage it >");
            gettext();
            tex = new String(tex); tex = tex.toUpperCase();
            if (tex.compareTo("I SEE HIM ON THE BUS EVERY MORNING.")==0 ) {} else { tex = new String("Wrong: I see him on the bus every morining."); displaytext(); rt = 1; }
            tex = new String("I know both boys very well. < Chenage it >");
            gettext();
            tex = new String(tex); tex = tex.toUpperCase();
            if (tex.compareTo("I KNOW THEM VERY WELL.")==0 ) {} else { tex = new String("Wrong: I know them very well."); displaytext(); rt = 1; }
            //Save the position
            filename = new String(String.valueOf('r'));
            // The level is written as decimal text, for example rt 2 becomes "2", and saved before
            // the next level starts, so progress is kept if the application stops during that
            // level.
            filecontent = new String(new StringBuffer().append(rt).toString());
            saveinfile();
        }
        //Step2-0
        if (rt==2) {
            // Level 2 follows the same pattern, reverting rt to 2 on any wrong answer.
            rt = 3;
            tex = new String("Please answer the questions about REGULAR VERBS- Past Tense");
            displaytext();
            tex = new String("We <work> in our garden all day yesterday. ");
            gettext();
            tex = new String(tex); tex = tex.toUpperCase();
            if (tex.compareTo("WORKED")==0 ) {} else { tex = new String("Wrong: We workED in our garden all day yesterday."); displaytext(); rt = 2; }
            tex = new String("We both <learn> how to swim many years ago. ");
            gettext();
            tex = new String(tex); tex = tex.toUpperCase();
            if (tex.compareTo("LEARNED")==0 ) {} else { tex = new String("Wrong: We both learned how to swim many years ago.."); displaytext(); rt = 2; }
            tex = new String("I <listen> to the radio until twelve o clock last night.");
            gettext();
            tex = new String(tex); tex = tex.toUpperCase();
            if (tex.compareTo("LISTENED")==0 ) {} else { tex = new String("Wrong: I listened to the radio until twelve o clock last night."); displaytext(); rt = 2; }
            tex = new String("She <study> in our class last semester.");
            gettext();
            tex = new String(tex); tex = tex.toUpperCase();
            if (tex.compareTo("STUDIED")==0 ) {} else { tex = new String("Wrong: She studied <--- in our class last semester."); displaytext(); rt = 2; }
            tex = new String("Mr. and Mrs. Price <come> to visit us last night.");
            gettext();
            tex = new String(tex); tex = tex.toUpperCase();
            if (tex.compareTo("CAME")==0 ) {} else { tex = new String("Wrong: Mr. and Mrs. Price CAME to visit us last night."); displaytext(); rt = 2; }
            tex = new String("I <read> that novel several years ago.");
            gettext();
            tex = new String(tex); tex = tex.toUpperCase();
            if (tex.compareTo("READ")==0 ) {} else { tex = new String("Wrong: I READ < no change in the verb > that novel several years ago."); displaytext(); rt = 2; }
            //Save the position
            filename = new String(String.valueOf('r'));
            filecontent = new String(new StringBuffer().append(rt).toString());
            saveinfile();
        }
        //Step3-0
        if (rt==3) {
            // Level 3; any wrong answer reverts rt to 3 and stops the later levels for this run.
            rt = 4;
            tex = new String("...I study? < Do/Does >");
            gettext();
            tex = new String(tex); tex = tex.toUpperCase();
            if (tex.compareTo("DO")==0 ) {} else { tex = new String("Wrong: Do I study?"); displaytext(); rt = 3; }
            tex = new String("...you study? < Do/Does >");
            gettext();
            tex = new String(tex); tex = tex.toUpperCase();
            if (tex.compareTo("DO")==0 ) {} else { tex = new String("Wrong: Do you study?"); displaytext(); rt = 3; }
            tex = new String("...she studies? < Do/Does >");
            gettext();
            tex = new String(tex); tex = tex.toUpperCase();
            if (tex.compareTo("DOES")==0 ) {} else { tex = new String("Wrong: Does she study?"); displaytext(); rt = 3; }
            tex = new String("...he studies? < Do/Does >");
            gettext();
            tex = new String(tex); tex = tex.toUpperCase();
            if (tex.compareTo("DOES")==0 ) {} else { tex = new String("Wrong: Does he study?"); displaytext(); rt = 3; }
            tex = new String("...we study? < Do/Does >");
            gettext();
            tex = new String(tex); tex = tex.toUpperCase();
            if (tex.compareTo("DO")==0 ) {} else { tex = new String("Wrong: Do we study?"); displaytext(); rt = 3; }
            tex = new String("...they study? < Do/Does >");
            gettext();
            tex = new String(tex); tex = tex.toUpperCase();
            if (tex.compareTo("DO")==0 ) {} else { tex = new String("Wrong: Do they study?"); displaytext(); rt = 3; }
            tex = new String("It looks like rain < Do/Does > < Write the complete sentence>");
            gettext();
            tex = new String(tex); tex = tex.toUpperCase();
            if (tex.compareTo("DOES IT LOOK LIKE RAIN?")==0 ) {} else { tex = new String("Wrong: Does <-- it look <-- like rain?"); displaytext(); rt = 3; }
            //Save the position
            filename = new String(String.valueOf('r'));
            filecontent = new String(new StringBuffer().append(rt).toString());
            saveinfile();
        }
        //Step4-0
        if (rt==4) {
            // Level 4; any wrong answer reverts rt to 4.
            rt = 5;
            tex = new String("Does he live alone? < Change it to begin with why >");
            gettext();
            tex = new String(tex); tex = tex.toUpperCase();
            if (tex.compareTo("WHY DOES HE LIVE ALONE?")==0 ) {} else { tex = new String("Wrong: Why does he live alone?"); displaytext(); rt = 4; }
            tex = new String("Do they travel by plan? < Change it to begin with how >");
            gettext();
            tex = new String(tex); tex = tex.toUpperCase();
            if (tex.compareTo("HOW DO THEY TRAVEL?")==0 ) {} else { tex = new String("Wrong: How do they travel?"); displaytext(); rt = 4; }
            //Save the position
            filename = new String(String.valueOf('r'));
            filecontent = new String(new StringBuffer().append(rt).toString());
            saveinfile();
        }
        //Step5-0
        if (rt==5) {
            // Level 5; passing it leaves rt at 6, which selects the finish block below.
            rt = 6;
            tex = new String("He always does his homework... < Careful >");
            gettext();
            tex = new String(tex); tex = tex.toUpperCase();
            if (tex.compareTo("CAREFULLY")==0 ) {} else { tex = new String("Wrong: He always does his homework carefully."); displaytext(); rt = 5; }
            tex = new String("He is a very <Careful> student. <Just enter the changed word>");
            gettext();
            tex = new String(tex); tex = tex.toUpperCase();
            if (tex.compareTo("CAREFUL")==0 ) {} else { tex = new String("Wrong: He is a very careful student."); displaytext(); rt = 5; }
            tex = new String("Helen is a < beautiful> girl. <Change all of it>");
            gettext();
            tex = new String(tex); tex = tex.toUpperCase();
            if (tex.compareTo("SHE IS A BEAUTIFUL GIRL.")==0 ) {} else { tex = new String("Wrong: She is a beautiful girl"); displaytext(); rt = 5; }
            //Save the position
            filename = new String(String.valueOf('r'));
            filecontent = new String(new StringBuffer().append(rt).toString());
            saveinfile();
        }
        //Last Step - Finish the test
        if (rt>5) {
            // Reached when level 5 was just passed or when a value above 5 was loaded; rt goes
            // back to 1, so the next run starts the quiz over.
            rt = 1;
            tex = new String("Congeratulation - You have passed all the important English grammars");
            displaytext();
        }
        //Save the current Result
        filename = new String(String.valueOf('r'));
        // After a level block this repeats the value that block already saved; after the finish it
        // stores the reset value 1.
        filecontent = new String(new StringBuffer().append(rt).toString());
        saveinfile();
        // Say goodbye and close the application
        tex = new String("Thnak you for using Acmesoft English Test v.1 - Please visit Http://Www.acmesoft.example");
        // The goodbye screen blocks until OK, and only then does destroyApp(true) end the
        // application.
        displaytext();
        FW.fw.destroyApp(true);
    }
}
