/*
 * Base for the two implicit lists whose entries are the region names from CityData; each subclass
 * handles selection in commandAction. The Back and Save commands are static and shared by both
 * screens. initCommands creates them once, using the labels AppConfig holds at that moment.
 */
package garrara.screens;

import garrara.WorldTime;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

public abstract class CityListScreen extends List implements CommandListener
{
    protected WorldTime app;
    /**
     * The second-level form that a subclass may open; LocalCityScreen compares the current screen
     * to it to decide where Back goes.
     */
    protected Form subForm;

    protected static Command saveCommand;
    protected static Command backCommand;

    public CityListScreen(String title, WorldTime app)
    {
        super(title, List.IMPLICIT);
        // Must run before addCommand below, because the static commands start out null.
        initCommands();
        this.app = app;

        addCommand(backCommand);
        for (int i=0;i<CityData.regionNames.length;i++)
        {
            this.append(CityData.regionNames[i], null);
        }

        setCommandListener(this);
        // app is assigned above first because the LocalCityScreen override reads preferences
        // through it during construction.
        refreshSelection();
    }

    public static void initCommands()
    {
        if (saveCommand == null)
        {
            saveCommand = new Command(AppConfig.INSTANCE.saveLabel, Command.OK, 2);
        }
        if (backCommand == null)
        {
            backCommand = new Command(AppConfig.INSTANCE.backLabel, Command.BACK, 2);
        }
    }

    public void refreshSelection()
    {
    }

    public abstract void commandAction(Command command, Displayable displayable);
}
