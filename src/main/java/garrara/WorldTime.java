/*
 * Runs the MIDlet lifecycle and owns the app's screens. On first launch startApp shows a splash
 * canvas, and painting it starts a thread that calls run. run loads the map and city data, then
 * either restores the saved position in the navigator or, when Preferences.load returns false,
 * starts first-time setup through the local-time form. The getters create screens lazily and share
 * them through this object, while pauseApp and startApp remember the current screen so that a
 * resume returns to it. A failure while loading goes to showError, which ends the app once its
 * alert is dismissed.
 */
package garrara;

import garrara.screens.AppConfig;
import garrara.screens.CityData;
import garrara.screens.FindCityScreen;
import garrara.screens.LocalCityScreen;
import garrara.screens.LocalTimeForm;
import garrara.screens.Navigator;
import garrara.screens.Preferences;
import garrara.screens.SplashCanvas;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class WorldTime extends MIDlet implements Runnable
{
    private Display display = Display.getDisplay(this);
    private FindCityScreen findCityScreen;
    private LocalCityScreen localCityScreen;
    private LocalTimeForm localTimeForm;
    private Navigator navigator;
    private Preferences preferences;
    
    private long startTime;
    /**
     * Set only in pauseApp; a non-null value tells startApp that it is resuming rather than
     * launching for the first time.
     */
    private Displayable previousDisplayable;
    /**
     * True from the moment run finds no saved preferences until the local city is saved; the
     * local-time and local-city screens read it to choose labels, commands and the next screen.
     */
    public boolean setupRequired;
    private SplashCanvas splashCanvas;

    public void startApp()
    {
        if (previousDisplayable != null) // Resuming after a pause
        {
            // Only the navigator is told to resume; any other screen only needs to be made current
            // again.
            if (previousDisplayable == navigator)
            {
                navigator.resume();
            }
            display.setCurrent(previousDisplayable);
        }
        else
        {
            // Display the splash screen
            splashCanvas = new SplashCanvas(this);
            display.setCurrent(splashCanvas);
            // Forcing the paint now draws the splash at once, and that first paint also starts the
            // loading thread.
            splashCanvas.repaint();
            splashCanvas.serviceRepaints();
            // run measures from here so that the splash stays visible for about a second.
            startTime = System.currentTimeMillis();
        }
    }

    public void pauseApp()
    {
        // Pause the navigator if it has been created
        if (navigator != null)
        {
            navigator.pause();
        }
        // Remembered so that startApp can return to whichever screen was showing.
        previousDisplayable = display.getCurrent();
    }

    public void destroyApp(boolean unconditional)
    {
        if (navigator != null)
        {
            // Clears the navigator's running flag; nothing happens if the navigator was never
            // created.
            navigator.running = false;
        }
    }

    public Display getDisplay()
    {
        return display;
    }

    public final FindCityScreen getFindCityScreen()
    {
        if (findCityScreen == null)
        {
            findCityScreen = new FindCityScreen(this);
        }
        return findCityScreen;
    }

    public final LocalCityScreen getLocalCityScreen()
    {
        if (localCityScreen == null)
        {
            localCityScreen = new LocalCityScreen(this);
        }
        return localCityScreen;
    }

    public final LocalTimeForm getLocalTimeForm()
    {
        if (localTimeForm == null)
        {
            localTimeForm = new LocalTimeForm(this);
        }
        return localTimeForm;
    }

    /**
     * Unlike the other getters this one can throw, because init runs on first use; the callers
     * shown catch Throwable and pass it to showError.
     */
    public final Navigator getNavigator() throws Throwable
    {
        if (navigator == null)
        {
            navigator = new Navigator(this);
            // init runs only when the navigator is created; later calls return the same
            // initialised instance.
            navigator.init();
        }
        return navigator;
    }

    public final Preferences getPreferences()
    {
        if (preferences == null)
        {
            preferences = new Preferences(this);
        }
        return preferences;
    }

    public void run()
    {
        try
        {
            // The map and city data load before any navigator or city screen is created here, with
            // System.gc between the steps to free memory after each load.
            AppConfig.INSTANCE.loadWorldMap();
            System.gc();
            AppConfig.INSTANCE.reset();
            CityData.init();
            System.gc();

            // load reports whether saved preferences exist: true restores the saved local
            // position, false starts first-time setup.
            if (getPreferences().load())
            {
                // Load previous local time/city
                Navigator nav = getNavigator();
                nav.setPosition(getPreferences().localX, getPreferences().localY);
                nav.update();
                long timeElapsed = System.currentTimeMillis() - startTime;
                // Keeps the splash up for at least a second: if loading took 300 ms, the thread
                // sleeps 700 ms more, and if it took longer there is no wait.
                if (timeElapsed < 1000)
                {
                    try
                    {
                        Thread.sleep(1000 - timeElapsed);
                    }
                    catch (Exception e)
                    {
                    }
                }
                display.setCurrent(nav);
                nav.resume();
            }
            else
            {
                // Setup dialog for first-time user
                setupRequired = true;
                long timeElapsed = System.currentTimeMillis() - startTime;
                try
                {
                    // There is no elapsed-time check here. If more than a second has passed, the
                    // argument is negative, so sleep throws IllegalArgumentException and the empty
                    // catch lets setup go on at once.
                    Thread.sleep(1000 - timeElapsed);
                }
                catch (Exception e)
                {
                }
                Alert alert = new Alert("Setup");
                alert.setString("Welcome to Meridian WorldTime!\nTo get started, please set the local time and choose the closest city in your timezone.");
                alert.setTimeout(Alert.FOREVER);
                LocalTimeForm form = getLocalTimeForm();
                // During setup the user cannot cancel the time form; LocalTimeForm adds cancel
                // back after its first save.
                form.removeCancelCommand();
                // The welcome alert stays until dismissed and then the time form appears; saving
                // that form leads on to the local-city screen.
                display.setCurrent(alert, form);
            }

            // Cuts the splash's reference to this object and drops the splash so that both can be
            // collected.
            splashCanvas.releaseApp();
            splashCanvas = null;
            System.gc();

        }
        catch (Throwable e)
        {
            showError(e);
        }
    }

    /**
     * Shows an error alert with the version and the exception text. Behind it is a fresh splash
     * canvas flagged errorOccurred, whose paint destroys the app once the alert is dismissed.
     */
    public final void showError(Throwable e)
    {
        System.gc();
        Alert alert = new Alert("Error");
        alert.setString("Sorry - an error has occurred. Please contact support@meridian.example with this information :\nVersion " + AppConfig.INSTANCE.version + " : " + e);
        alert.setTimeout(Alert.FOREVER);
        alert.setType(AlertType.ERROR);
        SplashCanvas sc = new SplashCanvas(this);
        sc.errorOccurred = true;
        display.setCurrent(alert, sc);
    }
}
