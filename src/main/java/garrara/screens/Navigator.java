/*
 * Shows a scrolling world map with a cross-shaped cursor and, at the top, the name and current
 * time of the city nearest that cursor. Arrow keys move the cursor in STEP-pixel steps and
 * recompute the city at once, while a background thread started by resume() recomputes it once a
 * second until pause() clears running. update() derives the city's time from the device clock, the
 * saved time offset and the local city's standard offset, then stores the text that paint() draws.
 * Commands switch to the other screens, pausing the clock first, or put the cursor back at the
 * saved home position.
 */
package garrara.screens;

import garrara.WorldTime;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Navigator extends Canvas implements Runnable, CommandListener
{
    /**
     * Pixels the cursor moves for each arrow key press or repeat.
     */
    private static final int STEP = 4;
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus Calendar.SUNDAY, so Sunday is 0 and Saturday is 6.
     */
    private static final String[] DAYS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    private WorldTime app;
    /**
     * Set only by resume() and cleared by pause(); the clock thread reads it at each pass of its
     * loop.
     */
    public boolean running;
    private Command findCityCommand;
    private Command localTimeCommand;
    private Command localCityCommand;
    private Command homeCommand;
    private Command aboutCommand;
    private Command exitCommand;

    /**
     * Cursor position in world-map pixels, kept by keyPressed within 0 and the map's width or
     * height minus one.
     */
    int x;
    int y;
    /**
     * Stays false until the first arrow key, so the hint shows until then.
     */
    private boolean moved;
    /**
     * Both texts are set by update() and only drawn by paint().
     */
    String cityName = "";
    String cityTime = "";

    public Navigator(WorldTime app)
    {
        this.app = app;
    }

    public void init()
    {
        findCityCommand = new Command(AppConfig.INSTANCE.findCityLabel, Command.SCREEN, 1);
        localTimeCommand = new Command("Local time", Command.SCREEN, 2);
        localCityCommand = new Command("Local city", Command.SCREEN, 3);
        aboutCommand = new Command(AppConfig.INSTANCE.aboutLabel, Command.SCREEN, 5);
        exitCommand = new Command(AppConfig.INSTANCE.exitLabel, Command.EXIT, 6);
        addCommand(findCityCommand);
        addCommand(localTimeCommand);
        addCommand(localCityCommand);
        // The Home command exists only when enabled; otherwise homeCommand stays null.
        if (AppConfig.INSTANCE.homeEnabled)
        {
            homeCommand = new Command("Home", Command.SCREEN, 4);
            addCommand(homeCommand);
        }
        addCommand(aboutCommand);
        addCommand(exitCommand);
        setCommandListener(this);
    }

    public void resume()
    {
        // Checking running first keeps a second resume() from starting another clock thread while
        // one is looping.
        if (!running)
        {
            running = true;
            new Thread(this).start();
        }
    }

    public void pause()
    {
        // The clock thread ends at its next loop check, after finishing any update or sleep it is
        // in.
        running = false;
    }

    public void run()
    {
        while (running)
        {
            update();
            try
            {
                // An interrupted sleep is ignored and the loop simply checks running again.
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    public void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public void update()
    {
        // The city nearest the cursor
        int city = 0;
        // Distances are squared pixel distances, and the strict comparison keeps the earlier city
        // on a tie.
        int nearest = Integer.MAX_VALUE;
        for (int i = 0; i < CityData.cityNames.length; i++)
        {
            int dx = CityData.cityX(i) - x;
            int dy = CityData.cityY[i] - y;
            if (dx * dx + dy * dy < nearest)
            {
                nearest = dx * dx + dy * dy;
                city = i;
            }
        }

        // Local standard time, less the local city's offset, is GMT
        Preferences preferences = app.getPreferences();
        // Example: device raw offset 0, timeOffset 0, local city London (0 minutes) and nearest
        // city Tokyo (540 minutes) give now plus 32,400,000 ms.
        long time = System.currentTimeMillis() + preferences.timeOffset + TimeZone.getDefault().getRawOffset()
            - CityData.cityOffset(preferences.localCity) + CityData.cityOffset(city);
        // Daylight saving adds one hour on top of the city's standard offset, judged by its rule
        // for today.
        if (CityData.isDaylightSaving(city))
        {
            time += 3600000;
        }
        // The shifted instant is read back in GMT, so the calendar fields give the city's wall
        // clock.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTime(new Date(time));
        int minute = calendar.get(Calendar.MINUTE);
        cityName = CityData.cityNames[city];
        // Minutes are padded and hours are not, so five past nine on a Monday reads "9:05 Mon".
        cityTime = calendar.get(Calendar.HOUR_OF_DAY) + (minute < 10 ? ":0" : ":") + minute + " "
            + DAYS[calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
        repaint();
    }

    protected void paint(Graphics g)
    {
        Image map = AppConfig.INSTANCE.worldMap;
        int width = getWidth();
        // The bottom inset is kept clear of the map.
        int height = getHeight() - AppConfig.INSTANCE.bottomInset;

        // Scroll the map so that the cursor stays in view
        int left = Math.max(0, Math.min(x - width / 2, map.getWidth() - width));
        // Example for left: screen width 176, map width 360, x 200 give min(112, 184) = 112,
        // drawing the cursor at 88, mid-screen; near the right edge left stops at 184, and a map
        // narrower than the screen makes the min negative, so left is 0.
        int top = Math.max(0, Math.min(y - height / 2, map.getHeight() - height));
        g.setClip(0, 0, width, height);
        g.setColor(160, 224, 255);
        // The fill shows wherever the screen is larger than the map.
        g.fillRect(0, 0, width, height);
        g.drawImage(map, -left, -top, Graphics.TOP | Graphics.LEFT);

        g.setColor(255, 0, 0);
        // A 7-pixel cross centred on the cursor, in screen coordinates after the scroll.
        g.drawLine(x - left - 3, y - top, x - left + 3, y - top);
        g.drawLine(x - left, y - top - 3, x - left, y - top + 3);

        g.setColor(0, 0, 0);
        g.drawString(cityName, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawString(cityTime, width, 0, Graphics.TOP | Graphics.RIGHT);
        if (AppConfig.INSTANCE.hintEnabled && !moved)
        {
            g.drawString("Arrow keys move the cursor", width / 2, height, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    protected void keyPressed(int keyCode)
    {
        Image map = AppConfig.INSTANCE.worldMap;
        int action = getGameAction(keyCode);
        if (action == LEFT)
        {
            x = Math.max(0, x - STEP);
        }
        else if (action == RIGHT)
        {
            // The right and bottom edges stop at the last pixel of the map.
            x = Math.min(map.getWidth() - 1, x + STEP);
        }
        else if (action == UP)
        {
            y = Math.max(0, y - STEP);
        }
        else if (action == DOWN)
        {
            y = Math.min(map.getHeight() - 1, y + STEP);
        }
        else
        {
            // Other keys change nothing and leave the hint showing.
            return;
        }
        moved = true;
        // Updating here shows the new city at once instead of up to a second later.
        update();
    }

    protected void keyRepeated(int keyCode)
    {
        // Held arrow keys keep moving the cursor one step per repeat.
        keyPressed(keyCode);
    }

    public void commandAction(Command command, Displayable displayable)
    {
        try
        {
            // Commands that leave for another screen pause the clock before the display switches.
            if (command == findCityCommand)
            {
                pause();
                app.getDisplay().setCurrent(app.getFindCityScreen());
            }
            else if (command == localTimeCommand)
            {
                pause();
                LocalTimeForm form = app.getLocalTimeForm();
                // The form's date is refreshed before it becomes current.
                form.updateDateField();
                app.getDisplay().setCurrent(form);
            }
            else if (command == localCityCommand)
            {
                pause();
                LocalCityScreen screen = app.getLocalCityScreen();
                screen.refreshSelection();
                app.getDisplay().setCurrent(screen);
            }
            else if (command == homeCommand)
            {
                // Home only moves the cursor back to the saved local city's position; the clock
                // keeps running.
                setPosition(app.getPreferences().localX, app.getPreferences().localY);
                update();
            }
            else if (command == aboutCommand)
            {
                // The Alert returns to this screen by itself, so the clock keeps running
                Alert alert = new Alert(AppConfig.INSTANCE.aboutLabel);
                alert.setString("Meridian WorldTime\nVersion " + AppConfig.INSTANCE.version
                    + "\nCopyright " + AppConfig.INSTANCE.copyrightYear + " Meridian");
                alert.setTimeout(Alert.FOREVER);
                app.getDisplay().setCurrent(alert);
            }
            else if (command == exitCommand)
            {
                // destroyApp(true) runs first, then notifyDestroyed tells the platform the MIDlet
                // has ended.
                app.destroyApp(true);
                app.notifyDestroyed();
            }
        }
        catch (Throwable e)
        {
            // Any failure inside a command goes to the app to report instead of escaping into the
            // event thread.
            app.showError(e);
        }
    }
}
