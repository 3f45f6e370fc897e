/*
 * Chooses and saves the user's local city. Picking a region opens a form with an exclusive choice
 * of that region's cities, preselected with the saved city when it lies in that region. Saving
 * stores the city index, calls Preferences.save, moves the navigator to the stored local position
 * and shows a confirmation over it. During first-time setup the Back command is removed so the
 * flow can only end in a save, and that save ends setup and restores Back.
 */
package garrara.screens;

import garrara.WorldTime;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

public class LocalCityScreen extends CityListScreen
{
    private ChoiceGroup cityChoice;

    public LocalCityScreen(WorldTime app)
    {
        super("Local City", app);
    }

    /**
     * Called by LocalTimeForm during setup so that the user cannot leave without choosing a city.
     */
    public void removeBackCommand()
    {
        removeCommand(backCommand);
    }

    public void commandAction(Command command, Displayable displayable)
    {
        try
        {
            Display display = app.getDisplay();
            Navigator navigator = app.getNavigator();
            if (command == backCommand)
            {
                // Back from the city form returns to the region list; Back from the region list
                // returns to the navigator.
                if (display.getCurrent() == subForm)
                {
                    display.setCurrent(this);
                }
                else
                {
                    navigator.resume();
                    display.setCurrent(navigator);
                }
            }
            else if (command == List.SELECT_COMMAND)
            {
                int start = CityData.regionStart[this.getSelectedIndex()];
                int count = CityData.regionStart[this.getSelectedIndex() + 1] - start;
                String[] cities = new String[count];
                for (int i = 0; i < count; i++)
                {
                    cities[i] = CityData.cityNames[i + start];
                }
                subForm = new Form("Local city");
                cityChoice = new ChoiceGroup("Local city", ChoiceGroup.EXCLUSIVE, cities, null);
                
                // Set default
                int local = app.getPreferences().localCity;
                // Preselects only when the saved city falls in this region: with start 10, count 5
                // and saved city 12, the third choice is selected; otherwise the group's default
                // applies.
                if (local >= start && local < start + count)
                {
                    cityChoice.setSelectedIndex(local - start, true);
                }
                
                subForm.append(cityChoice);
                subForm.addCommand(saveCommand);
                subForm.addCommand(backCommand);
                subForm.setCommandListener(this);
                display.setCurrent(subForm);
            }
            else if (command == saveCommand)
            {
                // The region list still holds the region whose form is showing, so its start plus
                // the chosen position gives the city index.
                int start = CityData.regionStart[this.getSelectedIndex()];
                int index = cityChoice.getSelectedIndex();
                Preferences preferences = app.getPreferences();

                preferences.setLocalCity(start + index);
                // During setup this is the first save call after LocalTimeForm stored the time
                // offset, because that form calls save only outside setup.
                preferences.save();

                // localX and localY are read after setLocalCity has run with the new index.
                navigator.setPosition(preferences.localX, preferences.localY);

                Alert alert = null;
                if (app.setupRequired)
                {
                    alert = new Alert("Saved local city/time");
                    alert.setString("Local city and time saved");
                }
                else
                {
                    alert = new Alert("Saved local city");
                    alert.setString("Local city saved");
                }
                alert.setTimeout(Alert.FOREVER);
                navigator.update();
                navigator.resume();
                display.setCurrent(alert, navigator);
                // Setup ends here, and Back goes back onto the region list that removeBackCommand
                // stripped.
                if (app.setupRequired)
                {
                    app.setupRequired = false;
                    addCommand(backCommand);
                }
            }
        }
        catch (Throwable e)
        {
            app.showError(e);
        }
    }

    /**
     * Selects the region that holds the saved local city by advancing while the city index reaches
     * the next region's start: starts 0, 10, 25 and city 12 stop at index 1. The bound on
     * regionNames.length stops the walk at the extra final regionStart entry. This runs from the
     * base constructor.
     */
    public void refreshSelection()
    {
        int local = app.getPreferences().localCity;
        
        int index = 0;
        while (index < CityData.regionNames.length && local >= CityData.regionStart[index + 1])
        {
            index++;
        }
        this.setSelectedIndex(index, true);
    }
}
