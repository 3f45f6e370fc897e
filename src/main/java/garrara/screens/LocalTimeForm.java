/*
 * Lets the user set the local date and time, stored as an offset from the device clock rather than
 * as a clock value. updateDateField turns the stored offset back into a displayed time, and saving
 * turns the entered time into a new offset with the inverse formula. During setup, saving hands on
 * to the local-city screen instead of saving preferences and returning to the navigator.
 */
package garrara.screens;

import garrara.WorldTime;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class LocalTimeForm extends Form implements CommandListener
{
    private WorldTime app;
    private Command saveCommand;
    private Command cancelCommand;
    private DateField dateField;

    public LocalTimeForm(WorldTime app)
    {
        super("Local Time");
        this.app = app;
        String timeLabel = "Local time";
        // The label is fixed when the form is first built; during setup, run creates the form
        // after setting setupRequired, so the form shows the check prompt.
        if (app.setupRequired)
        {
            timeLabel = "Check current time is correct";
        }
        dateField = new DateField(timeLabel, DateField.TIME | DateField.DATE);
        append(dateField);
        updateDateField();
        saveCommand = new Command(AppConfig.INSTANCE.saveLabel, Command.OK, 2);
        cancelCommand = new Command(AppConfig.INSTANCE.cancelLabel, Command.CANCEL, 2);
        addCommand(saveCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }

    public void removeCancelCommand()
    {
        removeCommand(cancelCommand);
    }

    public void commandAction(Command command, Displayable displayable)
    {
        try
        {
            Navigator navigator = app.getNavigator();
            if (command == cancelCommand)
            {
                navigator.resume();
                app.getDisplay().setCurrent(navigator);
            }
            else if (command == saveCommand)
            {
                // Store the offset between the entered time and the device clock
                long now = Calendar.getInstance().getTime().getTime();
                // Offset = entered time − device time − the default zone's raw offset − one hour
                // if the local city observes daylight saving. With a raw offset of 0, no daylight
                // saving and an entry two hours ahead, diff is 7,200,000 ms.
                long diff = dateField.getDate().getTime() - now - TimeZone.getDefault().getRawOffset();
                // 3600000 ms is one hour, matching the hour that updateDateField adds back.
                diff -= CityData.isDaylightSaving(app.getPreferences().localCity) ? 3600000 : 0;
        
                app.getPreferences().setTimeOffset(diff);
                // During setup the offset is not saved here; the flow goes on to pick a city, and
                // cancel is put back for later visits.
                if (app.setupRequired)
                {
                    LocalCityScreen localCityScreen = app.getLocalCityScreen();
                    localCityScreen.removeBackCommand();
                    app.getDisplay().setCurrent(localCityScreen);
                    addCommand(cancelCommand);
                }
                else
                {
                    app.getPreferences().save();
                    Alert alert = new Alert("Saved local time");
                    alert.setString("Local time saved");
                    alert.setTimeout(Alert.FOREVER);
                    navigator.update();
                    navigator.resume();
                    app.getDisplay().setCurrent(alert, navigator);
                }
            }
        }
        catch (Throwable e)
        {
            app.showError(e);
        }
    }

    /**
     * Inverse of the save formula: device time + stored offset + raw offset, plus an hour under
     * daylight saving, so the 7,200,000 ms offset above shows a time two hours ahead of the
     * device. Called from the constructor, so the field starts at the current local time.
     */
    public void updateDateField()
    {
        Calendar calendar = Calendar.getInstance();
        long localTime = calendar.getTime().getTime() + app.getPreferences().timeOffset + TimeZone.getDefault().getRawOffset();

        if (CityData.isDaylightSaving(
            app.getPreferences().localCity))
        {
            localTime += 3600000;
        }
        calendar.setTime(new Date(localTime));
        dateField.setDate(calendar.getTime());
    }
}
