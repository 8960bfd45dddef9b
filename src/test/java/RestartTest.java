/*
 * Checks that sound, max level, a best time, the player name and the championship state survive a
 * JVM restart with file record stores. The test turns sound off through the menu and writes the
 * rest directly. It then launches this class's main in a child JVM on the same user.home. main
 * prints one line of what was loaded and one of where Continue leads, and the test compares
 * exactly those two lines.
 */
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.junit.Test;

public class RestartTest
{
    /**
     * The run after the restart, in a JVM of its own on the same record stores: prints what the
     * game loaded, then where Championship > Continue leads.
     */
    public static void main(String[] args)
    {
        Phone.startToMenu("file");
        System.out.println("sound=" + GameSettings.soundOn + " level=" + GameSettings.getMaxLevel() + " best="
            + BestTimes.readBestTime(2) + " name=" + GameSettings.playerName + " state=" + SaveData.getState()
            + " player=" + SaveData.names[0]);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitState(12);
        Phone.press(Phone.FIRE);
        Phone.waitState(18);
        System.out.println("slot=" + Progress.getSlot());
        System.exit(0);
    }

    @Test
    public void settingsBestTimesAndTheChampionshipSurviveARestart() throws Exception
    {
        File home = Files.createTempDirectory("phone").toFile();
        // A new temporary user.home keeps the file record stores apart from any earlier run; the
        // child JVM gets the same directory through -D.
        System.setProperty("user.home", home.getPath());
        Phone.startToMenu("file");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitState(5);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitState(11);
        Phone.press(Phone.FIRE);
        Phone.waitState(5);
        BestTimes.saveEntry(2, "AB", 40000);
        GameSettings.setPlayerName("AB");
        GameSettings.setMaxLevel(1);
        SaveData.setPlayerName("AB");
        SaveData.setState(11);

        // The child inherits the class path and patches java.base with src/main/resources, so it
        // loads the same game and resources as this JVM.
        Process restart = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home,
            "-Djava.awt.headless=true", "--patch-module", "java.base=src/main/resources", "-cp",
            System.getProperty("java.class.path"), "RestartTest").redirectErrorStream(true).start();
        BufferedReader output = new BufferedReader(new InputStreamReader(restart.getInputStream()));
        StringBuffer lines = new StringBuffer();
        for (String line; (line = output.readLine()) != null;)
        {
            // The emulator's other output is dropped; only the two lines main prints are kept.
            if (line.startsWith("sound=") || line.startsWith("slot="))
            {
                lines.append(line).append('\n');
            }
        }
        restart.waitFor();
        // Championship state 11 saved here must lead Continue to slot 2 after the restart.
        assertEquals("sound=false level=1 best=40000 name=AB state=11 player=AB\nslot=2\n", lines.toString());
    }
}
