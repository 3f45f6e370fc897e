/*
 * Holds the app's default settings: command labels, feature flags, version text, the splash's
 * bottom inset and the city name list, plus the world map image loaded on demand. AppConfig
 * extends it to expose one shared instance.
 */
package garrara.screens;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public class AppData
{
    public String exitLabel = "Exit";
    public String aboutLabel = "About";
    public String saveLabel = "Save";
    public String cancelLabel = "Cancel";
    public String backLabel = "Back";
    public String findCityLabel = "Find city";
    public boolean homeEnabled = true;
    public boolean hintEnabled = true;
    public String version = "1.1.0";
    public String copyrightYear = "2002";
    /**
     * Pixels left unpainted at the bottom of the splash canvas, which subtracts this value from
     * the height it fills.
     */
    public int bottomInset = 0;
    public String[] cityNames = {
        "Adelaide", "Algiers", "Amsterdam", "Anchorage", "Athens", "Atlanta",
        "Auckland", "Baghdad", "Bahrain", "Bangkok", "Beijing", "Belgrade",
        "Berlin", "Bombay", "Brussels", "Bucharest", "Budapest", "Buenos Aires",
        "Cairo", "Canberra", "Caracas", "Cape Town", "Casablanca", "Chicago",
        "Dallas", "Darwin", "Denver", "Dhaka", "Dubai", "Dublin",
        "Glasgow", "GMT", "Havana", "Helsinki", "Hong Kong", "Honolulu",
        "Houston", "Indianapolis", "Islamabad", "Istanbul", "Jakarta", "Java",
        "Johannesburg", "Kabul", "Kiev", "Kuala Lumpur", "Lima", "Lisbon",
        "London", "Los Angeles", "Madrid", "Manila", "Melbourne", "Mexico City",
        "Moscow", "Nairobi", "New Delhi", "New York", "Oslo", "Paris",
        "Perth", "Phoenix", "Port Moresby", "Prague", "Rangoon", "Reykjavik",
        "Rio De Janeiro", "Riyadh", "Rome", "Salt Lake City", "San Francisco", "San Juan",
        "Seattle", "Seoul", "Singapore", "Stockholm", "St Petersburg", "Sydney",
        "Taipei", "Tallinn", "Tehran", "Tel Aviv", "Tokyo", "Toronto", "Vancouver",
        "Vienna", "Vladivostok", "Warsaw", "Washington DC", "Zurich"
    };
    /**
     * Refers to the same array as cityNames, not a copy, so a change to an element shows through
     * both fields.
     */
    public String[] cityNameList = cityNames;
    public Image worldMap;

    /**
     * Loads the image only on the first call and keeps it for later calls; an IOException from
     * reading the resource propagates to run, which passes it to showError.
     */
    public void loadWorldMap() throws IOException
    {
        if (worldMap == null)
        {
            worldMap = Image.createImage("/hbworldmap.png");
        }
    }

    /**
     * Does nothing here; run calls it right after the map loads.
     */
    public void reset()
    {
    }
}
