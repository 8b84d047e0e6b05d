/*
 * Application-wide, serializable holder for the core data passed through the Builder (seasons,
 * countries, account, location, messages). It also holds state set later, such as the current
 * week, games, play types, shows, Adobe Pass configuration and red zone weeks. The Builder checks
 * the required pieces, and the constructor copies them into final fields. When the account is an
 * NFLAccount, the constructor also derives red zone seasons from it. getCurrentInstance() returns
 * the instance BaseCustomData currently holds, cast to this type.
 */
package com.garlavo.android.nfl.library.application;

import com.garlavo.android.nfl.library.account.BaseAccount;
import com.garlavo.android.nfl.library.account.NFLAccount;
import com.garlavo.android.nfl.library.account.adobepass.NFLAdobePassConfigration;
import com.garlavo.android.nfl.library.bean.AppConfig;
import com.garlavo.android.nfl.library.bean.AppMessages;
import com.garlavo.android.nfl.library.bean.Countries;
import com.garlavo.android.nfl.library.bean.LocationInformation;
import com.garlavo.android.nfl.library.bean.RedZoneSeasons;
import com.garlavo.android.nfl.library.bean.RedZoneWeeks;
import com.garlavo.android.nfl.library.bean.game.Games;
import com.garlavo.android.nfl.library.bean.season.NFLSeasons;
import com.garlavo.android.nfl.library.bean.season.Seasons;
import com.garlavo.android.nfl.library.bean.season.Week;
import com.garlavo.framework.application.BaseCustomData;

import java.io.Serializable;

public class CustomData extends BaseCustomData implements Serializable
{
    /**
     * Explicit serialization ID; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 811038060272436326L;

    /**
     * Transient, so it is not serialized and is null after deserialization until setGames() is
     * called again.
     */
    private transient Games mGames;

    private NFLAdobePassConfigration mAdobeConfig;

    private Week week;

    private AppConfig.PlayType[] mPlayTypes;

    /**
     * Starts true so the first isFirstGameCall() after construction reports true.
     */
    private boolean mFirstGameCall = true;

    public final NFLSeasons mSeasons;

    public final BaseAccount mAccount;

    public final Countries mCountries;

    public final LocationInformation mLocationInformation;

    public final AppMessages mAppMessages;

    private RedZoneWeeks mLiveWeek;

    private RedZoneSeasons mRedZoneSeasons;

    private AppConfig.AppConfig_Shows.Show[] mShows;

    /**
     * Builder.build() runs validate() before reaching here; getSeasons() and getCountriesList()
     * rely on seasons and countries being non-null.
     */
    public CustomData(Builder builder)
    {
        mAccount = builder.account;
        mCountries = builder.countries;
        mLocationInformation = builder.locationInformation;
        mAppMessages = builder.appMessages;
        mSeasons = builder.seasons;
        // Red zone seasons come only from an NFLAccount and stay null for any other account type.
        // A null result from getRedZoneCats() is stored without calling initialize().
        if (mAccount instanceof NFLAccount)
        {
            mRedZoneSeasons = ((NFLAccount) mAccount).getRedZoneCats();
            if (mRedZoneSeasons != null) mRedZoneSeasons.initialize();
        }
    }

    public static CustomData getCurrentInstance()
    {
        // Throws ClassCastException if BaseCustomData holds a different subclass, and returns null
        // if it holds none.
        return (CustomData) BaseCustomData.getCurrentInstance();
    }

    public Week getWeek()
    {
        return week;
    }

    public void setWeek(Week week)
    {
        this.week = week;
    }

    public void setFirstGameCall()
    {
        mFirstGameCall = true;
    }

    /**
     * Consume-once flag: returns true on the first call and false on each later call until
     * setFirstGameCall() re-arms it. For example, after construction the calls return true, false,
     * false, and after setFirstGameCall() the next call returns true again.
     */
    public boolean isFirstGameCall()
    {
        boolean flag = false;
        if (mFirstGameCall)
        {
            mFirstGameCall = false;
            flag = true;
        }
        return flag;
    }

    public AppConfig.PlayType[] getPlayTypes()
    {
        return mPlayTypes;
    }

    public void setPlayTypes(AppConfig.PlayType[] playTypes)
    {
        mPlayTypes = playTypes;
    }

    public Games getGames()
    {
        return mGames;
    }

    public void setGames(Games games)
    {
        mGames = games;
    }

    /**
     * Null when no red zone weeks have been set; otherwise delegates to the stored weeks'
     * getLive().
     */
    public RedZoneWeeks.RedZoneWeek getRedZoneLive()
    {
        return mLiveWeek != null ? mLiveWeek.getLive() : null;
    }

    public RedZoneWeeks getRedZoneWeeks()
    {
        return mLiveWeek;
    }

    public void setRedZoneLive(RedZoneWeeks live)
    {
        mLiveWeek = live;
    }

    public AppMessages getAppMessages()
    {
        return mAppMessages;
    }

    public Seasons getSeasons()
    {
        return mSeasons.getSeasons();
    }

    /**
     * Returns the wrapper itself, whereas getSeasons() unwraps it.
     */
    public NFLSeasons getnNFLSeasons()
    {
        return mSeasons;
    }

    public BaseAccount getAccount()
    {
        return mAccount;
    }

    public Countries.Country[] getCountriesList()
    {
        return mCountries.getCountries();
    }

    public LocationInformation getLocationInformation()
    {
        return mLocationInformation;
    }

    public NFLAdobePassConfigration getAdobeConfig()
    {
        return mAdobeConfig;
    }

    public void setAdobeConfig(NFLAdobePassConfigration adobeConfig)
    {
        this.mAdobeConfig = adobeConfig;
    }

    public AppConfig.AppConfig_Shows.Show[] getShows()
    {
        return mShows;
    }

    public void setShows(AppConfig.AppConfig_Shows.Show[] shows)
    {
        this.mShows = shows;
    }

    public RedZoneSeasons getRedZoneSeasons()
    {
        return mRedZoneSeasons;
    }

    /**
     * Collects the constructor arguments. The setters return the builder for chaining and can be
     * called in any order or repeatedly, with the last value winning.
     */
    public static class Builder
    {
        private NFLSeasons seasons;

        private Countries countries;

        private BaseAccount account;

        private LocationInformation locationInformation;

        private AppMessages appMessages;

        public Builder setSeasons(final NFLSeasons seasons)
        {
            this.seasons = seasons;
            return this;
        }

        public Builder setCountries(final Countries countries)
        {
            this.countries = countries;
            return this;
        }

        public Builder setAccount(final BaseAccount account)
        {
            this.account = account;
            return this;
        }

        public Builder setLocationInformation(final LocationInformation locationInformation)
        {
            this.locationInformation = locationInformation;
            return this;
        }

        public Builder setAppMessage(final AppMessages appMessages)
        {
            this.appMessages = appMessages;
            return this;
        }

        public CustomData build()
        {
            validate();
            return new CustomData(this);
        }

        /**
         * Seasons, countries and account are required and checked in that order, so the first
         * missing one names the exception. Location information and app messages may stay null.
         */
        private void validate()
        {
            if (seasons == null)
            {
                throw new IllegalStateException("Seasons must be specificed.");
            }

            if (countries == null)
            {
                throw new IllegalStateException("Countries must be specificed.");
            }

            if (account == null)
            {
                throw new IllegalStateException("Account must be specificed.");
            }
        }
    }
}
