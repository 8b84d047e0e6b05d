/*
 * Keeps a process-wide registry of football teams, built from a fixed list plus config-supplied
 * additions, and lets callers find a team by id, by abbreviation (including alternate
 * abbreviations) or by city-and-name text. Each registration creates an NFLTeam, which resolves
 * its logo, schedule and helmet images by reflecting on a drawable resource class. Entries built
 * through the city-and-name constructor replace missing drawables with negative markers, which
 * getResPath turns into image file paths under a configured folder. initialize() must run before
 * createInstance(), because every team constructor reads the class it loads; getInstance() then
 * returns the shared registry. Id and abbreviation lookups that miss return one shared blank
 * placeholder team instead of null.
 */
package com.garlavo.android.nfl.library.application.manager;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.bean.AppConfig;
import com.garlavo.android.nfl.library.ui.widget.NFLSelectorPopupWindow;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

public class NFLTeamsManager
{
    /**
     * Abbreviations registered with isNormal false; isNormalTeam reports everything outside this
     * set as normal.
     */
    private final HashSet<String> mAbnormalAbbrs;
    /**
     * One entry per id; a later add with the same id replaces the earlier team, as the Pro Bowl
     * ids 8600 and 8700 do.
     */
    private final HashMap<String, NFLTeam> mId2NFLTeam;
    /**
     * Also holds alias abbreviations, so several keys can point at one team.
     */
    private final HashMap<String, NFLTeam> mAbbr2NFLTeam;
    /**
     * Keys are the upper-cased "city team" text, for example "NEW YORK GIANTS".
     */
    private final HashMap<String, NFLTeam> mName2NFLTeam;
    /**
     * Blank placeholder returned by id and abbreviation lookups that miss; it is shared, so a miss
     * shows up as this object (empty id) rather than null.
     */
    private final NFLTeam mTempTeam;

    /**
     * Set by initialize() and read by every drawable lookup, so it must be loaded before any team
     * is built.
     */
    private static Class<?> sRDrawableClass;

    /**
     * Shared registry, set only through createInstance.
     */
    private static NFLTeamsManager sInstance;

    private NFLTeamsManager()
    {
        mAbnormalAbbrs = new HashSet<String>();
        mId2NFLTeam = new HashMap<String, NFLTeam>();
        mAbbr2NFLTeam = new HashMap<String, NFLTeam>();
        mName2NFLTeam = new HashMap<String, NFLTeam>();

        // Three-argument entries are split at the last space: "San Francisco 49ers" gives city
        // "San Francisco" and team "49ers". A name without any space would make substring throw.
        add("3800", "ARI", "Arizona Cardinals");
        add("0200", "ATL", "Atlanta Falcons");
        add("0325", "BAL", "Baltimore Ravens");
        add("0610", "BUF", "Buffalo Bills");
        add("0750", "CAR", "Carolina Panthers");
        add("0810", "CHI", "Chicago Bears");
        add("0920", "CIN", "Cincinnati Bengals");
        add("1050", "CLE", "Cleveland Browns");
        add("1200", "DAL", "Dallas Cowboys");
        add("1400", "DEN", "Denver Broncos");
        add("1540", "DET", "Detroit Lions");
        add("1800", "GB", "Green Bay Packers");
        add("2120", "HOU", "Houston Texans");
        add("2200", "IND", "Indianapolis Colts");
        add("2250", "JAC", "Jacksonville Jaguars");
        add("2310", "KC", "Kansas City Chiefs");
        add("2700", "MIA", "Miami Dolphins");
        add("3000", "MIN", "Minnesota Vikings");
        add("3200", "NE", "New England Patriots");
        add("3300", "NO", "New Orleans Saints");
        // The fourth argument becomes fullName, which getCity returns instead of the parsed city,
        // so getCity gives "NY Giants" here.
        add("3410", "NYG", "New York Giants", "NY Giants");
        add("3430", "NYJ", "New York Jets", "NY Jets");
        add("2520", "OAK", "Oakland Raiders");
        add("3700", "PHI", "Philadelphia Eagles");
        add("3900", "PIT", "Pittsburgh Steelers");
        add("4400", "SD", "San Diego Chargers");
        add("4500", "SF", "San Francisco 49ers");
        add("4600", "SEA", "Seattle Seahawks");
        add("2510", "STL", "St. Louis Rams");
        add("4900", "TB", "Tampa Bay Buccaneers");
        add("2100", "TEN", "Tennessee Titans");
        add("5110", "WAS", "Washington Redskins");

        //Pro Bowl Team
        add("8600", "AFC", "AFC", "Pro Bowl Team", null, false);
        add("8700", "NFC", "NFC", "Pro Bowl Team", null, false);
        // RIC and SAN reuse the ids of AFC and NFC, so the id map and getAllNFLTeams keep only RIC
        // and SAN, while all four stay reachable by abbreviation. All four are recorded as not
        // normal.
        add("8600", "RIC", "RIC", "Pro Bowl Team", null, false);
        add("8700", "SAN", "SAN", "Pro Bowl Team", null, false);

        // Aliases must follow the adds they refer to: alias resolves its target through
        // getNFLTeamByAbbr, and mTempTeam is assigned only afterwards, so a missing target here
        // would store null. Aliases go only into the abbreviation map, so "JAX" finds Jacksonville
        // but the id and name maps are unchanged.
        alias("ARI", "ARZ");
        alias("BAL", "BLT");
        alias("HOU", "HST");
        alias("JAC", "JAX");
        alias("STL", "SL");
        alias("CLE", "CLV");

        mTempTeam = new NFLTeam();
    }

    /**
     * A missing class becomes IllegalStateException. Without this call getDrawableResource
     * dereferences a null class, and every team constructor then fails with
     * IllegalArgumentException.
     */
    public static void initialize()
    {
        try
        {
            sRDrawableClass = Class.forName("com.garlavo.android.tablet.nfl.gamerewind.R$drawable");
        }
        catch (ClassNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void createInstance()
    {
        createInstance(false);
    }

    /**
     * Builds a fresh registry when none exists or when reInstance is true; rebuilding drops every
     * team added through addNewTeam. Only creation is synchronized; getInstance reads the field
     * without locking.
     */
    public static synchronized void createInstance(boolean reInstance)
    {
        if (sInstance == null || reInstance)
        {
            sInstance = new NFLTeamsManager();
        }
    }

    /**
     * Throws instead of creating lazily, so callers depend on createInstance having run first.
     */
    public static NFLTeamsManager getInstance()
    {
        if (sInstance == null)
        {
            throw new NullPointerException("NFLTeamsManager instance is null," +
                    "please call createInstance(...) first.");
        }
        return sInstance;
    }

    /**
     * Each config entry is registered with its abbreviation upper-cased, isNormal set to the
     * opposite of its external flag and updated set true. An entry sharing an id or abbreviation
     * with an existing team replaces it in that map. A name key is added only when city and team
     * name are both non-blank, and any name key still pointing at a replaced team is not removed.
     */
    public void addNewTeam(AppConfig.AppConfig_TeamExt teamExt)
    {
        if (teamExt != null && teamExt.team != null)
        {
            for (AppConfig.AppConfig_TeamExt.Team teamValue : teamExt.team)
            {
                add(teamValue.id,teamValue.abbr, teamValue.cityName, teamValue.teamName, teamValue.fullName, !teamValue.external, true);
            }
        }
    }

    /**
     * Reads the static int field of that name from the drawable class, e.g. "nl_team_logo_gb" for
     * Green Bay. Returns -1 when no such field exists; a SecurityException becomes
     * IllegalStateException and any other failure becomes IllegalArgumentException.
     */
    private static int getDrawableResource(String name)
    {
        int res = -1;
        try
        {
            res = sRDrawableClass.getField(name).getInt(null);
        }
        catch (NoSuchFieldException ignore)
        {
            //do nothing
        }
        catch (SecurityException e)
        {
            throw new IllegalStateException(e);
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException(e);
        }

        return res;
    }

    /**
     * Returns the id map's live values view, one team per id, so aliases are not repeated;
     * iteration follows HashMap order, not the list above.
     */
    public Collection<NFLTeam> getAllNFLTeams()
    {
        return mId2NFLTeam.values();
    }

    /**
     * Returns mTempTeam, never null, when the id is absent.
     */
    public NFLTeam getNFLTeamById(String id)
    {
        NFLTeam res = mId2NFLTeam.get(id);
        return res == null ? mTempTeam : res;
    }

    /**
     * Alias abbreviations resolve here too; absent keys give mTempTeam.
     */
    public NFLTeam getNFLTeamByAbbr(String abbr)
    {
        NFLTeam res = mAbbr2NFLTeam.get(abbr);
        return res == null ? mTempTeam : res;
    }

    /**
     * Trims each part, joins them with one space and upper-cases with the US locale, so ("  Green
     * Bay ", "Packers") finds "GREEN BAY PACKERS". Returns null, not the placeholder, when either
     * argument is null.
     */
    public NFLTeam getNFLTeamByName(String cityName,String teamName)
    {
        NFLTeam res = null;
        if (cityName != null && teamName != null) {
            String temp = (cityName.trim()+ " "+ teamName.trim()).toUpperCase(Locale.US);
            res = mName2NFLTeam.get(temp);
            if (res == null) {
                res =  mTempTeam;
            }
        }

        return res;
    }

    /**
     * Unknown abbreviations count as normal, and the match is case-sensitive.
     */
    public boolean isNormalTeam(String abbr)
    {
        return !mAbnormalAbbrs.contains(abbr);
    }

    private void add(String id, String abbr, String name, String fullName)
    {
        add(id, abbr, name, fullName, true);
    }

    private void add(String id, String abbr, String name)
    {
        add(id, abbr, name,null, true);
    }

    /**
     * Stores the abbreviation as given and keys the name map on the whole name upper-cased.
     */
    private void add(String id, String abbr, String name, String fullName, boolean isNormal)
    {
        NFLTeam team = new NFLTeam(id, abbr, name,fullName, isNormal);
        if (!isNormal)
            mAbnormalAbbrs.add(abbr);
        mId2NFLTeam.put(id, team);
        mAbbr2NFLTeam.put(abbr, team);
        mName2NFLTeam.put(name.toUpperCase(Locale.US), team);
    }

    private void add(String id, String abbr, String cityName, String teamName,  String fullName, boolean isNormal)
    {
        add(id, abbr,cityName,teamName,fullName,isNormal,false);
    }
    /**
     * Upper-cases the abbreviation unless it is blank, so lower-case config data still lands on
     * the same keys as the fixed list. The name key joins cityName and teamName without trimming.
     */
    private void add(String id, String abbr, String cityName, String teamName, String fullName, boolean isNormal, boolean isNewValue)
    {
        if (!StringUtil.isAllBlankSpace(abbr))
        {
            abbr = abbr.toUpperCase(Locale.US);
        }

        NFLTeam team = new NFLTeam(id, abbr, cityName,teamName,fullName,isNormal, isNewValue);
        if (!isNormal)
            mAbnormalAbbrs.add(abbr);
        mId2NFLTeam.put(id, team);
        mAbbr2NFLTeam.put(abbr, team);
        if(!StringUtil.isAllBlankSpace(cityName) && !StringUtil.isAllBlankSpace(teamName)){
            mName2NFLTeam.put((cityName + " " + teamName).toUpperCase(Locale.US), team);
        }
    }

    private void alias(String abbr, String... aliases)
    {
        NFLTeam realTeam = getNFLTeamByAbbr(abbr);
        for (String alias : aliases)
        {
            mAbbr2NFLTeam.put(alias, realTeam);
        }
    }

    /**
     * Immutable team record whose image fields hold drawable ids or, when built through the
     * city-and-name constructor, a negative slot marker wherever no drawable exists. Its name
     * serves as the selector popup label.
     */
    public static final class NFLTeam implements NFLSelectorPopupWindow.SelectorSupport
    {
        public final boolean isNormal;
        /**
         * True only when built with isNewValue true, as addNewTeam does; false for the fixed list,
         * the Pro Bowl entries and the placeholder.
         */
        public final boolean updated;
        //team ID
        public final String id;
        public final String abbr;
        private final String name;
        private final String city;
        public final String team;
        private final String fullName;

        public final int res_Logo;
        public final int res_Schedule_L;
        public final int res_Schedule_L_D;
        public final int res_Schedule_R;
        public final int res_Schedule_R_D;

        public final int res_Helmet_L;
        public final int res_Helmet_R;

        /**
         * Markers -1 to -7, one per image slot, stored in place of a missing drawable so
         * getResPath can still tell which image file to build; -1 is also what getDrawableResource
         * returns on a miss.
         */
        private static final int DRAWABLE_LOGO = -1;
        private static final int DRAWABLE_Schedule_L = -2;
        private static final int DRAWABLE_Schedule_L_D = -3;
        private static final int DRAWABLE_Schedule_R = -4;
        private static final int DRAWABLE_Schedule_R_D = -5;

        private static final int DRAWABLE_Helmet_L = -6;
        private static final int DRAWABLE_Helmet_R = -7;



        /**
         * Placeholder: empty strings, not normal, every image set to the default team image.
         */
        public NFLTeam()
        {
            this.isNormal = false;
            this.updated = false;
            this.id = "";
            this.abbr = "";
            this.name = "";
            this.fullName = "";
            this.city = "";
            this.team = "";
            this.res_Logo = R.drawable.nl_team_default_image;
            this.res_Schedule_L = R.drawable.nl_team_default_image;
            this.res_Schedule_L_D = R.drawable.nl_team_default_image;
            this.res_Schedule_R = R.drawable.nl_team_default_image;
            this.res_Schedule_R_D = R.drawable.nl_team_default_image;
            this.res_Helmet_L = R.drawable.nl_team_default_image;
            this.res_Helmet_R = R.drawable.nl_team_default_image;
        }

        public String getAbbr(){
            return abbr;
        }

        /**
         * Splits name at its last space into city and team, and stores each drawable id exactly as
         * looked up, -1 when missing.
         */
        public NFLTeam(String id, String abbr, String name, String fullName, boolean isNormal)
        {
            this.isNormal = isNormal;
            this.updated = false;
            this.id = id;
            this.abbr = abbr;
            this.name = name;
            this.fullName = fullName;
            int space = name.lastIndexOf(" ");
            this.city = name.substring(0, space);
            this.team = name.substring(space + 1);
            String abbrLc = abbr.toLowerCase(Locale.US);
            this.res_Logo = getDrawableResource("nl_team_logo_" + abbrLc);
            this.res_Schedule_L = getDrawableResource("nl_team_schedule_left_" + abbrLc);
            this.res_Schedule_L_D = getDrawableResource("nl_team_schedule_left_d_" + abbrLc);
            this.res_Schedule_R = getDrawableResource("nl_team_schedule_right_" + abbrLc);
            this.res_Schedule_R_D = getDrawableResource("nl_team_schedule_right_d_" + abbrLc);
            this.res_Helmet_L = getDrawableResource("nl_team_helmet_left_" + abbrLc);
            this.res_Helmet_R = getDrawableResource("nl_team_helmet_right_" + abbrLc);
        }

        public NFLTeam(String id, String abbr, String city, String teamName,  String fullName, boolean isNormal)
        {
            this(id, abbr, city, teamName,  fullName, isNormal, true);
        }

        /**
         * name is "city teamName", or just teamName when city is null. Any lookup result of zero
         * or less becomes that slot's marker, e.g. an abbreviation with no bundled logo gets
         * res_Logo -1 and no left helmet gives -6.
         */
        public NFLTeam(String id, String abbr, String city, String teamName,  String fullName, boolean isNormal,boolean isNewValue)
        {
            this.isNormal = isNormal;
            this.updated = isNewValue;
            this.id = id;
            this.abbr = abbr;
            String abbrLc = abbr.toLowerCase(Locale.US);
            this.name = city != null ? city + " " + teamName : teamName;
            this.fullName = fullName;
            this.city = city;
            this.team = teamName;
            int logoRes = getDrawableResource("nl_team_logo_" + abbrLc);
            int schLRes = getDrawableResource("nl_team_schedule_left_" + abbrLc);
            int schLDRes = getDrawableResource("nl_team_schedule_left_d_" + abbrLc);
            int schRRes = getDrawableResource("nl_team_schedule_right_" + abbrLc);
            int schRDRes = getDrawableResource("nl_team_schedule_right_d_" + abbrLc);
            int help_L = getDrawableResource("nl_team_helmet_left_" + abbrLc);
            int help_R = getDrawableResource("nl_team_helmet_right_" + abbrLc);
            this.res_Logo = (logoRes <= 0) ? DRAWABLE_LOGO : logoRes;
            this.res_Schedule_L = (schLRes <= 0) ? DRAWABLE_Schedule_L : schLRes;
            this.res_Schedule_R = (schRRes <= 0) ? DRAWABLE_Schedule_R : schRRes;
            this.res_Schedule_L_D = (schLDRes <= 0) ? DRAWABLE_Schedule_L_D : schLDRes;
            this.res_Schedule_R_D = (schRDRes <= 0) ? DRAWABLE_Schedule_R_D : schRDRes;
            this.res_Helmet_L = (help_L <= 0) ? DRAWABLE_Helmet_L : help_L;
            this.res_Helmet_R = (help_R <= 0) ? DRAWABLE_Helmet_R : help_R;
        }

        /**
         * Maps a marker or this team's own resource id to "<locTeamImages>/<image name>_<lowercase
         * abbr>.png", testing the logo slot first, then schedule and helmet slots. With abbr
         * "SEA", getResPath(res_Logo) gives ".../nl_team_logo_sea.png". Any other value returns
         * the text "can not find path!" rather than null.
         */
        public String getResPath(int res)
        {
            String abbrLc = abbr.toLowerCase(Locale.US);
            String path = ConfigManager.getValue("locTeamImages")+"/";
            if (res == DRAWABLE_LOGO || res == this.res_Logo)
            {
                path += "nl_team_logo_"+abbrLc+".png";
            }
            else if (res == DRAWABLE_Schedule_L || res == this.res_Schedule_L)
            {
                path += "nl_team_schedule_left_"+abbrLc+".png";
            }
            else if (res == DRAWABLE_Schedule_L_D || res == this.res_Schedule_L_D)
            {
                path += "nl_team_schedule_left_d_"+ abbrLc+".png";
            }
            else if (res == DRAWABLE_Schedule_R || res == this.res_Schedule_R)
            {
                path += "nl_team_schedule_right_"+abbrLc+".png";
            }
            else if (res == DRAWABLE_Schedule_R_D || res == this.res_Schedule_R_D)
            {
                path += "nl_team_schedule_right_d_"+ abbrLc+".png";
            }
            else if (res == DRAWABLE_Helmet_L || res == this.res_Helmet_L)
            {
                path += "nl_team_helmet_left_"+ abbrLc+".png";
            }
            else if (res == DRAWABLE_Helmet_R || res == this.res_Helmet_R)
            {
                path += "nl_team_helmet_right_"+ abbrLc+".png";
            }
            else
            {
                path = "can not find path!";
            }

            return path;
        }

        @Override
        public String getLabel()
        {
            return getName();
        }

        public String getTeamName(){
            return team;
        }

        public String getName()
        {
            return this.name;
        }

        public String getRealCity(){
            return city;
        }

        /**
         * Returns fullName when set, otherwise the city, so the Giants give "NY Giants" and
         * Arizona gives "Arizona".
         */
        public String getCity()
        {
            return fullName==null? this.getRealCity():this.fullName;
        }

    }
}
