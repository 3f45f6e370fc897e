/*
 * Lets the user jump the navigator to a city in two steps: pick a region from this list, then a
 * city from a list built for that region. One listener serves both lists and tells them apart by
 * which one is currently displayed. Back from the city list returns to the regions, and Back from
 * the regions returns to the navigator.
 */
package garrara.screens;

import garrara.WorldTime;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class FindCityScreen extends CityListScreen
{
    private List cityList;
    private ChoiceGroup cityChoice;

    public FindCityScreen(WorldTime app)
    {
        super("Find City", app);
    }

    public void commandAction(Command command, Displayable displayable)
    {
        try
        {
            Display display = app.getDisplay();
            Navigator navigator = app.getNavigator();
            if (command == backCommand)
            {
                if (display.getCurrent() == cityList)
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
                if (display.getCurrent() == this)
                {
                    // regionStart holds the first city index of each region, plus one extra entry
                    // so that the next region's start marks the end of this one. Starts 10 and 15
                    // give cities 10 to 14, which is five entries.
                    int start = CityData.regionStart[this.getSelectedIndex()];
                    int count = CityData.regionStart[this.getSelectedIndex() + 1] - start;
                    // A new list is built each time a region is selected.
                    cityList = new List("Find City", List.IMPLICIT);
                    for (int i = 0; i < count; i++)
                    {
                        cityList.append(CityData.cityNames[i + start], null);
                    }
                    cityList.addCommand(backCommand);
                    cityList.setCommandListener(this);
                    display.setCurrent(cityList);
                }
                else
                {
                    // The region list keeps its selection while the city list shows, so its start
                    // plus the city's position gives the index into CityData: region start 10 and
                    // the third city gives 12.
                    int start = CityData.regionStart[this.getSelectedIndex()];
                    int index = start + cityList.getSelectedIndex();
                    navigator.setPosition(CityData.cityX(index), CityData.cityY[index]);
                    navigator.update();
                    navigator.resume();
                    display.setCurrent(navigator);
                }
            }
        }
        catch (Throwable e)
        {
            app.showError(e);
        }
    }
}
