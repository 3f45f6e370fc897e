/*
 * Holds the single shared AppData instance; the private constructor keeps INSTANCE the only one.
 */
package garrara.screens;

public class AppConfig extends AppData
{
    public static AppConfig INSTANCE = new AppConfig();

    private AppConfig()
    {
    }
}
