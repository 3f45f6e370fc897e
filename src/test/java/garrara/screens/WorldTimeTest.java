/*
 * Drives WorldTime end to end: each test starts the MIDlet, walks through its screens by pressing
 * commands and selecting list items, then checks the Navigator's fields, the saved preferences and
 * the shown times against the JDK's time zones. The static app is replaced on every start(), and
 * setUp() deletes the record stores first so that the setup flow runs as on a fresh install.
 * Commands are pressed by calling each screen's own listener through reflection, and waitFor()
 * polls every 20 ms for up to ten seconds for the screen or condition a step expects, since screen
 * changes are not seen at once.
 */
package garrara.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import garrara.WorldTime;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

// Runs the MIDlet in MicroEmulator's headless mode, as a phone runs it, and uses it through its screens
public class WorldTimeTest
{
    private static WorldTime app;

    @Test
    public void startShowsTheSplashWhichLoadsTheApp() throws Exception
    {
        // Clearing the map and city names makes the assertions below prove that the splash loaded
        // them again.
        AppConfig.INSTANCE.worldMap = null;
        CityData.cityNames = null;
        start();
        waitFor(SplashCanvas.class);
        waitFor(() -> !(current() instanceof SplashCanvas));
        // A 360-pixel-wide map gives one pixel per degree of longitude, so a city's x is its
        // longitude plus 180.
        assertEquals(360, AppConfig.INSTANCE.worldMap.getWidth());
        // One name for each row of city facts.
        assertEquals(90, CityData.cityNames.length);
    }

    @Test
    public void firstStartSetsUpTheLocalTimeAndCity() throws Exception
    {
        Navigator navigator = setUp("Europe", "London");
        assertEquals("London", navigator.cityName);
        assertTrue(navigator.running);
        Preferences preferences = app.getPreferences();
        assertEquals("London", CityData.cityNames[preferences.localCity]);
        // Setup saves the time form as shown, so the offset stays within a minute of zero.
        assertTrue(Math.abs(preferences.timeOffset) < 60000);
    }

    @Test
    public void nextStartGoesStraightToTheNavigator() throws Exception
    {
        setUp("Asia", "Tokyo");
        // A second start on the same record store skips setup.
        start();
        Navigator navigator = waitFor(Navigator.class);
        assertEquals("Tokyo", navigator.cityName);
        assertFalse(app.setupRequired);
    }

    @Test
    public void regionsHoldEveryCityOnceAndDaylightSavingAgreesWithTheJdk() throws Exception
    {
        setUp("Europe", "GMT");
        java.util.List<String> alphabetical = Arrays.asList(AppConfig.INSTANCE.cityNameList);
        boolean[] seen = new boolean[alphabetical.size()];
        assertEquals(0, CityData.regionStart[0]);
        // The region starts span 0 up to the total number of cities.
        assertEquals(seen.length, CityData.regionStart[CityData.regionNames.length]);
        for (int region = 0; region < CityData.regionNames.length; region++)
        {
            int previous = -1;
            for (int city = CityData.regionStart[region]; city < CityData.regionStart[region + 1]; city++)
            {
                int index = alphabetical.indexOf(CityData.cityNames[city]);
                // Within a region, indices must rise in alphabetical order and no city may appear
                // twice; the message names the city.
                assertTrue(CityData.cityNames[city], index > previous && !seen[index]);
                seen[index] = true;
                previous = index;
            }
        }

        // One city for each daylight-saving rule, plus Tokyo with none, compared for today.
        String[][] zones = {{"London", "Europe/London"}, {"New York", "America/New_York"},
            {"Sydney", "Australia/Sydney"}, {"Auckland", "Pacific/Auckland"}, {"Tokyo", "Asia/Tokyo"}};
        for (String[] zone : zones)
        {
            assertEquals(zone[0], TimeZone.getTimeZone(zone[1]).inDaylightTime(new Date()),
                CityData.isDaylightSaving(Arrays.asList(CityData.cityNames).indexOf(zone[0])));
        }
    }

    @Test
    public void arrowKeysMoveTheCursorToTheNearestCity() throws Exception
    {
        Navigator navigator = setUp("Europe", "GMT");
        // GMT sits at longitude 0, so the cursor starts at x 180, and five steps of 4 reach 200.
        for (int i = 0; i < 5; i++)
        {
            navigator.keyPressed(navigator.getKeyCode(Canvas.RIGHT));
        }
        assertEquals(200, navigator.x);
        assertEquals("Nairobi", navigator.cityName);
        // Nairobi has a 180-minute offset and no daylight saving, so it must match the JDK zone
        // with no shift.
        assertTrue(shows(navigator, "Africa/Nairobi", 0));
        // A hundred steps of 4 would go far below 0, so x must be held at 0.
        for (int i = 0; i < 100; i++)
        {
            navigator.keyRepeated(navigator.getKeyCode(Canvas.LEFT));
        }
        assertEquals(0, navigator.x);
    }

    @Test
    public void findCityPutsTheNavigatorAtTheCity() throws Exception
    {
        Navigator navigator = setUp("Europe", "GMT");
        press("Find city");
        // Leaving for another screen stops the clock.
        assertFalse(navigator.running);
        select(FindCityScreen.class, "Asia");
        waitFor(List.class);
        // Back from the city list returns to the regions, and Back again to the Navigator.
        press("Back");
        waitFor(FindCityScreen.class);
        press("Back");
        waitFor(Navigator.class);
        press("Find city");
        select(FindCityScreen.class, "Asia");
        select(List.class, "Tokyo");
        waitFor(Navigator.class);
        assertEquals("Tokyo", navigator.cityName);
        assertTrue(shows(navigator, "Asia/Tokyo", 0));
        // Choosing a city resumes the clock.
        assertTrue(navigator.running);
    }

    @Test
    public void localTimeSavedAnHourLaterMovesTheTimesOn() throws Exception
    {
        // A local city in daylight saving today: the form shows, and takes back, its extra hour
        boolean summer = TimeZone.getTimeZone("Europe/London").inDaylightTime(new Date());
        Navigator navigator = summer ? setUp("Europe", "London") : setUp("Australasia", "Sydney");
        press("Local time");
        DateField field = (DateField) waitFor(LocalTimeForm.class).get(0);
        // The date shown is an hour ahead of the device clock, within a minute.
        assertTrue(Math.abs(field.getDate().getTime() - System.currentTimeMillis() - 3600000) < 60000);
        field.setDate(new Date(field.getDate().getTime() + 3600000));
        press("Cancel");
        waitFor(Navigator.class);
        // After Cancel, the Navigator's GMT reading is checked an hour on from now.
        assertTrue(shows(navigator, "GMT", 3600000));

        press("Local time");
        field = (DateField) waitFor(LocalTimeForm.class).get(0);
        field.setDate(new Date(field.getDate().getTime() + 3600000));
        press("Save");
        assertEquals("Saved local time", waitFor(Alert.class).getTitle());
        // A second hour, this time saved, puts the reading two hours on.
        assertTrue(shows(navigator, "GMT", 7200000));
    }

    @Test
    public void localCityIsSavedForTheNextStart() throws Exception
    {
        Navigator navigator = setUp("Europe", "GMT");
        press("Local city");
        select(LocalCityScreen.class, "Asia");
        waitFor(Form.class);
        // Backing out of the Asia form saves nothing, so the saved city stays GMT.
        press("Back");
        waitFor(LocalCityScreen.class);
        press("Back");
        waitFor(Navigator.class);
        press("Local city");
        LocalCityScreen screen = waitFor(LocalCityScreen.class);
        // The region list opens on the saved city's region, and the form on the saved city.
        assertEquals("Europe", screen.getString(screen.getSelectedIndex()));
        select(LocalCityScreen.class, "Europe");
        ChoiceGroup choice = (ChoiceGroup) waitFor(Form.class).get(0);
        assertEquals("GMT", choice.getString(choice.getSelectedIndex()));
        choice.setSelectedIndex(indexOf(choice, "Paris"), true);
        press("Save");
        assertEquals("Saved local city", waitFor(Alert.class).getTitle());
        // Saving moves the Navigator to Paris at once, and the next start keeps it there.
        assertEquals("Paris", navigator.cityName);
        start();
        assertEquals("Paris", waitFor(Navigator.class).cityName);
    }

    @Test
    public void homeAboutPauseResumeAndExit() throws Exception
    {
        Navigator navigator = setUp("Europe", "London");
        // Moving up first means Home has to move the cursor back.
        navigator.keyPressed(navigator.getKeyCode(Canvas.UP));
        press("Home");
        assertEquals(app.getPreferences().localX, navigator.x);
        assertEquals(app.getPreferences().localY, navigator.y);

        press("About");
        Alert about = waitFor(Alert.class);
        assertTrue(about.getString().indexOf(AppConfig.INSTANCE.version) >= 0);
        assertTrue(about.getString().indexOf(AppConfig.INSTANCE.copyrightYear) >= 0);
        press(Alert.DISMISS_COMMAND.getLabel());
        waitFor(Navigator.class);

        app.pauseApp();
        assertFalse(navigator.running);
        app.startApp();
        waitFor(Navigator.class);
        // Clearing the text and waiting for it to reappear shows that the clock thread runs again
        // after startApp().
        navigator.cityTime = "";
        waitFor(() -> navigator.cityTime.length() > 0);

        press("Exit");
        assertFalse(navigator.running);
        // Exit stops the clock and the emulator drops this MIDlet.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != app);
    }

    // Starts WorldTime: the first time in a new emulator, later anew on the same record store, as a phone's next launch
    private static void start() throws Exception
    {
        // The MIDlet running before is kept so that the wait below can tell a fresh instance from
        // it.
        Object before = MIDletBridge.getCurrentMIDlet();
        if (MIDletBridge.getMicroEmulator() == null)
        {
            // The first call boots the headless emulator with WorldTime on the system class
            // loader; later calls restart the MIDlet in the same emulator, keeping its record
            // stores.
            Headless.main(new String[] {"--usesystemclassloader", "garrara.WorldTime"});
        }
        else
        {
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof WorldTime && MIDletBridge.getCurrentMIDlet() != before);
        app = (WorldTime) MIDletBridge.getCurrentMIDlet();
    }

    // A first start, with nothing saved: the setup, leaving the local time at the device clock, up to the Navigator
    private static Navigator setUp(String region, String city) throws Exception
    {
        if (MIDletBridge.getMicroEmulator() != null)
        {
            // Deleting the stores makes the start find no saved preferences, so setup runs.
            MIDletBridge.getRecordStoreManager().deleteStores();
        }
        start();
        assertEquals("Setup", waitFor(Alert.class).getTitle());
        press(Alert.DISMISS_COMMAND.getLabel());
        waitFor(LocalTimeForm.class);
        // During setup the time form has no Cancel and the city screen no Back, so setup has to be
        // finished.
        assertEquals(null, command("Cancel"));
        press("Save");
        waitFor(LocalCityScreen.class);
        assertEquals(null, command("Back"));
        select(LocalCityScreen.class, region);
        ChoiceGroup choice = (ChoiceGroup) waitFor(Form.class).get(0);
        choice.setSelectedIndex(indexOf(choice, city), true);
        press("Save");
        // Saving both the time and the city during setup gives one combined alert.
        assertEquals("Saved local city/time", waitFor(Alert.class).getTitle());
        press(Alert.DISMISS_COMMAND.getLabel());
        return waitFor(Navigator.class);
    }

    private static Displayable current()
    {
        return app.getDisplay().getCurrent();
    }

    private static <T> T waitFor(Class<T> type) throws InterruptedException
    {
        // The class must match exactly; a subclass of the type does not end the wait.
        waitFor(() -> current() != null && current().getClass() == type);
        return type.cast(current());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // Ten seconds at most; fail names the screen that is shown instead.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                fail("timed out on " + current());
            }
            Thread.sleep(20);
        }
    }

    private static Command command(String label) throws Exception
    {
        // getCommands is not public, so it is called through reflection; a label that is absent
        // gives null.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object command : (Vector<?>) commands.invoke(current()))
        {
            if (((Command) command).getLabel().equals(label))
            {
                return (Command) command;
            }
        }
        return null;
    }

    // Presses a command of the current screen through its own listener
    private static void press(Command command) throws Exception
    {
        Displayable screen = current();
        // Calling the listener directly runs the command as a key press would, but on the test
        // thread.
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        ((CommandListener) listener.invoke(screen)).commandAction(command, screen);
    }

    private static void press(String label) throws Exception
    {
        Command command = command(label);
        // The failure message names both the label and the screen's title.
        assertTrue(label + " on " + current().getTitle(), command != null);
        press(command);
    }

    // Selects an item of the list shown, once it is shown
    private static void select(Class<? extends List> type, String item) throws Exception
    {
        List list = waitFor(type);
        list.setSelectedIndex(indexOf(list, item), true);
        // SELECT_COMMAND is what an implicit List sends when an item is chosen.
        press(List.SELECT_COMMAND);
    }

    private static int indexOf(Choice choice, String item)
    {
        for (int i = 0; i < choice.size(); i++)
        {
            if (choice.getString(i).equals(item))
            {
                return i;
            }
        }
        // An item that is absent fails with its name.
        throw new IllegalArgumentException(item);
    }

    // Whether the Navigator shows the time of the zone, moved on by shift, to the minute
    private static boolean shows(Navigator navigator, String zone, long shift)
    {
        // "H:mm EEE" matches update()'s unpadded hour and three-letter day.
        SimpleDateFormat format = new SimpleDateFormat("H:mm EEE", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone(zone));
        // Formatting both before and after the update lets a minute rolling over in between still
        // match.
        String before = format.format(new Date(System.currentTimeMillis() + shift));
        navigator.update();
        String after = format.format(new Date(System.currentTimeMillis() + shift));
        return navigator.cityTime.equals(before) || navigator.cityTime.equals(after);
    }
}
