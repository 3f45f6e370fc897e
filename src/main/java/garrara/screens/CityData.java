package garrara.screens;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Static table of the world-clock cities, rebuilt by init into region order; every per-city array
 * is indexed by that order.
 */
public class CityData
{
    /**
     * Region codes index regionNames, so the two must stay in the same order.
     */
    private static final int AFRICA = 0;
    private static final int ASIA = 1;
    private static final int AUSTRALASIA = 2;
    private static final int EUROPE = 3;
    private static final int MIDDLE_EAST = 4;
    private static final int NORTH_AMERICA = 5;
    private static final int SOUTH_AMERICA = 6;

    /**
     * Rule codes index DST_RULES; NO_DST has a null entry there.
     */
    private static final int NO_DST = 0;
    private static final int EUROPE_DST = 1;
    private static final int NORTH_AMERICA_DST = 2;
    private static final int AUSTRALIA_DST = 3;
    private static final int NEW_ZEALAND_DST = 4;

    // Daylight saving starts on the first Sunday on or after one day and ends on the first Sunday on or after another:
    // month and day of each, by rule
    private static final int[][] DST_RULES = {
        null,
        {Calendar.MARCH, 25, Calendar.OCTOBER, 25},
        {Calendar.MARCH, 8, Calendar.NOVEMBER, 1},
        {Calendar.OCTOBER, 1, Calendar.APRIL, 1},
        {Calendar.SEPTEMBER, 24, Calendar.APRIL, 1}
    };

    // Region, latitude, longitude, standard offset from GMT in minutes and daylight saving rule
    // of each city in the order of AppConfig.INSTANCE.cityNameList
    private static final int[][] FACTS = {
        {AUSTRALASIA, -35, 139, 570, AUSTRALIA_DST}, // Adelaide
        {AFRICA, 37, 3, 60, NO_DST}, // Algiers
        {EUROPE, 52, 5, 60, EUROPE_DST}, // Amsterdam
        {NORTH_AMERICA, 61, -150, -540, NORTH_AMERICA_DST}, // Anchorage
        {EUROPE, 38, 24, 120, EUROPE_DST}, // Athens
        {NORTH_AMERICA, 34, -84, -300, NORTH_AMERICA_DST}, // Atlanta
        {AUSTRALASIA, -37, 175, 720, NEW_ZEALAND_DST}, // Auckland
        {MIDDLE_EAST, 33, 44, 180, NO_DST}, // Baghdad
        {MIDDLE_EAST, 26, 51, 180, NO_DST}, // Bahrain
        {ASIA, 14, 101, 420, NO_DST}, // Bangkok
        {ASIA, 40, 116, 480, NO_DST}, // Beijing
        {EUROPE, 45, 20, 60, EUROPE_DST}, // Belgrade
        {EUROPE, 53, 13, 60, EUROPE_DST}, // Berlin
        {ASIA, 19, 73, 330, NO_DST}, // Bombay
        {EUROPE, 51, 4, 60, EUROPE_DST}, // Brussels
        {EUROPE, 44, 26, 120, EUROPE_DST}, // Bucharest
        {EUROPE, 47, 19, 60, EUROPE_DST}, // Budapest
        {SOUTH_AMERICA, -35, -58, -180, NO_DST}, // Buenos Aires
        {AFRICA, 30, 31, 120, EUROPE_DST}, // Cairo
        {AUSTRALASIA, -35, 149, 600, AUSTRALIA_DST}, // Canberra
        {SOUTH_AMERICA, 10, -67, -240, NO_DST}, // Caracas
        {AFRICA, -34, 18, 120, NO_DST}, // Cape Town
        {AFRICA, 34, -8, 60, NO_DST}, // Casablanca
        {NORTH_AMERICA, 42, -88, -360, NORTH_AMERICA_DST}, // Chicago
        {NORTH_AMERICA, 33, -97, -360, NORTH_AMERICA_DST}, // Dallas
        {AUSTRALASIA, -12, 131, 570, NO_DST}, // Darwin
        {NORTH_AMERICA, 40, -105, -420, NORTH_AMERICA_DST}, // Denver
        {ASIA, 24, 90, 360, NO_DST}, // Dhaka
        {MIDDLE_EAST, 25, 55, 240, NO_DST}, // Dubai
        {EUROPE, 53, -6, 0, EUROPE_DST}, // Dublin
        {EUROPE, 56, -4, 0, EUROPE_DST}, // Glasgow
        {EUROPE, 0, 0, 0, NO_DST}, // GMT
        {NORTH_AMERICA, 23, -82, -300, NORTH_AMERICA_DST}, // Havana
        {EUROPE, 60, 25, 120, EUROPE_DST}, // Helsinki
        {ASIA, 22, 114, 480, NO_DST}, // Hong Kong
        {NORTH_AMERICA, 21, -158, -600, NO_DST}, // Honolulu
        {NORTH_AMERICA, 30, -95, -360, NORTH_AMERICA_DST}, // Houston
        {NORTH_AMERICA, 40, -86, -300, NORTH_AMERICA_DST}, // Indianapolis
        {ASIA, 34, 73, 300, NO_DST}, // Islamabad
        {EUROPE, 41, 29, 180, NO_DST}, // Istanbul
        {ASIA, -6, 107, 420, NO_DST}, // Jakarta
        {ASIA, -7, 110, 420, NO_DST}, // Java
        {AFRICA, -26, 28, 120, NO_DST}, // Johannesburg
        {ASIA, 35, 69, 270, NO_DST}, // Kabul
        {EUROPE, 50, 31, 120, EUROPE_DST}, // Kiev
        {ASIA, 3, 102, 480, NO_DST}, // Kuala Lumpur
        {SOUTH_AMERICA, -12, -77, -300, NO_DST}, // Lima
        {EUROPE, 39, -9, 0, EUROPE_DST}, // Lisbon
        {EUROPE, 52, 0, 0, EUROPE_DST}, // London
        {NORTH_AMERICA, 34, -118, -480, NORTH_AMERICA_DST}, // Los Angeles
        {EUROPE, 40, -4, 60, EUROPE_DST}, // Madrid
        {ASIA, 15, 121, 480, NO_DST}, // Manila
        {AUSTRALASIA, -38, 145, 600, AUSTRALIA_DST}, // Melbourne
        {NORTH_AMERICA, 19, -99, -360, NO_DST}, // Mexico City
        {EUROPE, 56, 38, 180, NO_DST}, // Moscow
        {AFRICA, -1, 37, 180, NO_DST}, // Nairobi
        {ASIA, 29, 77, 330, NO_DST}, // New Delhi
        {NORTH_AMERICA, 41, -74, -300, NORTH_AMERICA_DST}, // New York
        {EUROPE, 60, 11, 60, EUROPE_DST}, // Oslo
        {EUROPE, 49, 2, 60, EUROPE_DST}, // Paris
        {AUSTRALASIA, -32, 116, 480, NO_DST}, // Perth
        {NORTH_AMERICA, 33, -112, -420, NO_DST}, // Phoenix
        {AUSTRALASIA, -9, 147, 600, NO_DST}, // Port Moresby
        {EUROPE, 50, 14, 60, EUROPE_DST}, // Prague
        {ASIA, 17, 96, 390, NO_DST}, // Rangoon
        {EUROPE, 64, -22, 0, NO_DST}, // Reykjavik
        {SOUTH_AMERICA, -23, -43, -180, NO_DST}, // Rio De Janeiro
        {MIDDLE_EAST, 25, 47, 180, NO_DST}, // Riyadh
        {EUROPE, 42, 12, 60, EUROPE_DST}, // Rome
        {NORTH_AMERICA, 41, -112, -420, NORTH_AMERICA_DST}, // Salt Lake City
        {NORTH_AMERICA, 38, -122, -480, NORTH_AMERICA_DST}, // San Francisco
        {NORTH_AMERICA, 18, -66, -240, NO_DST}, // San Juan
        {NORTH_AMERICA, 48, -122, -480, NORTH_AMERICA_DST}, // Seattle
        {ASIA, 38, 127, 540, NO_DST}, // Seoul
        {ASIA, 1, 104, 480, NO_DST}, // Singapore
        {EUROPE, 59, 18, 60, EUROPE_DST}, // Stockholm
        {EUROPE, 60, 30, 180, NO_DST}, // St Petersburg
        {AUSTRALASIA, -34, 151, 600, AUSTRALIA_DST}, // Sydney
        {ASIA, 25, 122, 480, NO_DST}, // Taipei
        {EUROPE, 59, 25, 120, EUROPE_DST}, // Tallinn
        {MIDDLE_EAST, 36, 51, 210, NO_DST}, // Tehran
        {MIDDLE_EAST, 32, 35, 120, EUROPE_DST}, // Tel Aviv
        {ASIA, 36, 140, 540, NO_DST}, // Tokyo
        {NORTH_AMERICA, 44, -79, -300, NORTH_AMERICA_DST}, // Toronto
        {NORTH_AMERICA, 49, -123, -480, NORTH_AMERICA_DST}, // Vancouver
        {EUROPE, 48, 16, 60, EUROPE_DST}, // Vienna
        {ASIA, 43, 132, 600, NO_DST}, // Vladivostok
        {EUROPE, 52, 21, 60, EUROPE_DST}, // Warsaw
        {NORTH_AMERICA, 39, -77, -300, NORTH_AMERICA_DST}, // Washington DC
        {EUROPE, 47, 9, 60, EUROPE_DST} // Zurich
    };

    public static String[] regionNames = {
        "Africa", "Asia", "Australasia", "Europe", "Middle East", "North America", "South America"
    };
    public static String[] cityNames;
    /**
     * Holds one more entry than there are regions, so region r's cities run from regionStart[r] up
     * to, but not including, regionStart[r + 1].
     */
    public static int[] regionStart;
    public static int[] cityY;
    private static int[][] cityFacts;

    /**
     * Needs the world map loaded, and FACTS in the same order as cityNameList with at least as
     * many rows.
     */
    public static void init()
    {
        // Arrange the cities by region, keeping their alphabetical order within each region
        String[] names = AppConfig.INSTANCE.cityNameList;
        cityNames = new String[names.length];
        cityY = new int[names.length];
        cityFacts = new int[names.length][];
        regionStart = new int[regionNames.length + 1];
        int city = 0;
        for (int region = 0; region < regionNames.length; region++)
        {
            regionStart[region] = city;
            // One full pass per region keeps the list order within each region.
            for (int i = 0; i < names.length; i++)
            {
                if (FACTS[i][0] == region)
                {
                    cityNames[city] = names[i];
                    cityFacts[city] = FACTS[i];
                    // Latitude 90 to -90 maps to y from 0 down to the map height. Multiplying
                    // before dividing avoids rounding every row to 0; with a height of 180,
                    // latitude 52 gives y = 38.
                    cityY[city] = (90 - FACTS[i][1]) * AppConfig.INSTANCE.worldMap.getHeight() / 180;
                    city++;
                }
            }
        }
        // The end sentinel equals the number of cities placed.
        regionStart[regionNames.length] = city;
    }

    public static int cityX(int city)
    {
        // Longitude -180 to 180 maps to x from 0 to the width; on a 360-wide map, longitude 37
        // gives 217.
        return (cityFacts[city][2] + 180) * AppConfig.INSTANCE.worldMap.getWidth() / 360;
    }

    // Standard offset from GMT in milliseconds
    public static int cityOffset(int city)
    {
        // Minutes times 60000; Adelaide's 570 gives 34,200,000. The largest offset, 720, still
        // fits an int.
        return cityFacts[city][3] * 60000;
    }

    public static boolean isDaylightSaving(int city)
    {
        int[] rule = DST_RULES[cityFacts[city][4]];
        if (rule == null)
        {
            return false;
        }
        // Today at the city, in its standard time
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // Shifting the instant by the standard offset and reading it in GMT gives the city's local
        // standard date.
        calendar.setTime(new Date(System.currentTimeMillis() + cityOffset(city)));
        // Month * 32 + day orders dates within a year, because no day exceeds 31. With Calendar's
        // zero-based months, March 25 is 2 * 32 + 25 = 89.
        int today = calendar.get(Calendar.MONTH) * 32 + calendar.get(Calendar.DAY_OF_MONTH);
        // sunday() overwrites the calendar's month and day, so today has to be read first. The
        // year stays the current one.
        int start = sunday(calendar, rule[0], rule[1]);
        int end = sunday(calendar, rule[2], rule[3]);
        // Southern rules start late in the year and end early in the next, so their season wraps
        // across the new year.
        if (start < end)
        {
            // The switch is by whole days; the changeover Sunday already counts as daylight
            // saving.
            return today >= start && today < end;
        }
        return today >= start || today < end;
    }

    // The first Sunday on or after the given day of the calendar's year, as month * 32 + day
    private static int sunday(Calendar calendar, int month, int day)
    {
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so (8 - dow) % 7 is the number of days
        // to the next Sunday, or 0 on a Sunday. From a Wednesday (4) it is 4.
        return month * 32 + day + (8 - calendar.get(Calendar.DAY_OF_WEEK)) % 7;
    }
}
