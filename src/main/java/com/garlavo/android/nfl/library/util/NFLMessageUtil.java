/*
 * Picks which configured in-app message to show for a trigger and opens MessageActivity with it. A
 * static initializer groups the messages from CustomData by trigger code once, at class load, into
 * sAppMessageTigger. showNFLMessage walks the rules for a trigger in their configured order, skips
 * suppressed ones and takes the first that passes the time window, SKU and frequency checks; it
 * either starts the activity at once or stores the message ID for showNFLMessageImmediately. All
 * lasting state sits in the SharedPreferences named after the package: the deferred message ID, a
 * suppression value per message and a last-shown timestamp per message written by
 * updateNFLMessage.
 */
package com.garlavo.android.nfl.library.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseArray;

import com.garlavo.android.nfl.basename.activity.MessageActivity;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.account.BaseAccount;
import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.android.nfl.library.bean.AppMessages;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.util.DateUtil;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

public class NFLMessageUtil {
    /**
     * Logging is on only when the "logging" config value parses as true; Boolean.valueOf gives
     * false for null or any other text.
     */
    private static Logger sLogger = new Logger(Boolean.valueOf(ConfigManager.getValue("logging")));
    private static final String SHOW_MESSAGE = "show.appmessage";
    private static final String SUPPRESSION = "nflmessagehelper.suppression";
    /**
     * Trigger codes, matched against AppMessage.getTrigger when the rules are grouped.
     */
    public static final int TIGGER_APP_OPEN = 0;
    public static final int TIGGER_NO_ACCESS_COACH_FILE = 1;
    public static final int TIGGER_NO_ACCESS_GAME = 2;
    public static final int TIGGER_NO_ACCESS_REDZONE = 3;
    public static final int TIGGER_NO_ACCESS_NETWORK = 4;
    public static final int TIGGER_NO_ACCESS_GEO_RESTRICTION = 5;
    public static final int TIGGER_TRAIL_VIDEO_COMPLETE = 6;
    public static final int TIGGER_APPLICATION_NOT_AVAILABLE = 7;
    private static final String STRING_SUPPRESSED = "DON'T ASK ME AGAIN";
    private static final String FREQUENCY = "nflmessagehelper.frequency";
    /**
     * Frequency codes read by checkFrequency; any other value rejects the message.
     */
    private static final int FREQUENCY_ONCE_EVER = 0;
    private static final int FREQUENCY_ONCE_A_DAY = 1;
    private static final int FREQUENCY_ONCE_A_WEEK = 2;
    private static final int FREQUENCY_EVERY_TIME = 3;
    private static final long ONE_DAY = 86400000L;
    private static final long ONE_WEEK = 604800000L;
    private static final String FORMAT_TIME = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    /**
     * Trigger code to its messages in configured order; filled once in the static block and never
     * changed afterwards.
     */
    private static SparseArray<ArrayList<AppMessages.AppMessage>> sAppMessageTigger;

    public static AppMessages.AppMessage showNFLMessage(Context context, int tigger) {
        return showNFLMessage(context, tigger, true);
    }

    /**
     * With isNow false the chosen message is only recorded for a later showNFLMessageImmediately
     * call, not shown.
     */
    public static AppMessages.AppMessage showNFLMessage(Context context, int tigger, boolean isNow) {
        ArrayList<AppMessages.AppMessage> rules = getTiggerRules(tigger);
        // No messages are configured for this trigger.
        if (rules != null) {
            sLogger.logRule(tigger);
            Iterator<AppMessages.AppMessage> iterator = rules.iterator();

            while(iterator.hasNext()) {
                AppMessages.AppMessage rule = iterator.next();
                if (checkHasSuppressed(context, rule)) {
                    sLogger.log("suppressed");
                } else {
                    boolean success = checkRules(context, rule);
                    sLogger.logWarning("success: " + success);
                    if (success) {
                        if (isNow) {
                            startMessage(context, rule);
                        } else {
                            showNFLMessageLater(context, rule.getId());
                        }

                        // The first rule that passes wins; later rules for the trigger are not
                        // checked.
                        return rule;
                    }
                }
            }

            return null;
        } else {
            return null;
        }
    }

    /**
     * Overwrites any earlier deferred ID, so only the latest deferred message is kept; commit
     * writes synchronously.
     */
    public static void showNFLMessageLater(Context context, int messageID) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), 0);
        sp.edit().putString("show.appmessage", String.valueOf(messageID)).commit();
    }

    /**
     * Shows the deferred message, if any, by looking its ID up among the app-open rules.
     */
    public static void showNFLMessageImmediately(Context context) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), 0);
        String storedMsg = sp.getString("show.appmessage", null);
        if (storedMsg != null) {
            // The key is removed before searching, so a deferred message is shown at most once and
            // is dropped if no rule matches.
            sp.edit().remove("show.appmessage").commit();
            ArrayList<AppMessages.AppMessage> rules = getTiggerRules(0);
            if (rules != null) {
                Iterator<AppMessages.AppMessage> iterator = rules.iterator();

                while(iterator.hasNext()) {
                    AppMessages.AppMessage rule = iterator.next();
                    // Only trigger 0 rules are searched, so an ID deferred from another trigger is
                    // not found here.
                    if (rule.getId() == Integer.valueOf(storedMsg).intValue()) {
                        startMessage(context, rule);
                        break;
                    }
                }
            }

        }
    }

    /**
     * Records a showing as "<id>#<millis>", e.g. key "nflmessagehelper.frequency12" with value
     * "12#1000", which checkFrequency parses; nothing in this class calls it, so frequency limits
     * start only once a caller records a showing.
     */
    public static void updateNFLMessage(Context context, String id) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), 0);
        String current = id + "#" + System.currentTimeMillis();
        sp.edit().putString("nflmessagehelper.frequency" + id, current).commit();
    }

    private static boolean checkRules(Context context, AppMessages.AppMessage rule) {
        sLogger.log("@@    checkRules[ID]: " + rule.getId() + "    @@");
        // Checks short-circuit in order: time window, then SKU, then frequency.
        return !ckeckTimeRang(rule.getStartTime(), rule.getEndTime())?false:(!checkedSKU(rule.getCurrentSKU(), rule.getCurrentSKUTime())?false:checkFrequency(context, rule.getId(), rule.getFrequency()));
    }

    /**
     * If either bound is blank the rule has no window and passes; otherwise both ends are
     * inclusive.
     */
    private static boolean ckeckTimeRang(String start, String end) {
        sLogger.log("timeRang[Target]: " + start + " / " + end);
        if(!StringUtil.isAllBlankSpace(start) && !StringUtil.isAllBlankSpace(end)) {
            Calendar cal = DateUtil.getCurrCalendar();
            long curr = cal.getTime().getTime();
            Date startTime = DateUtil.parse(start, "yyyy-MM-dd'T'HH:mm:ss.SSS");
            Date endTime = DateUtil.parse(end, "yyyy-MM-dd'T'HH:mm:ss.SSS");
            return curr >= startTime.getTime() && curr <= endTime.getTime();
        } else {
            return true;
        }
    }

    /**
     * Passes when no SKU is set and the required days left are met, or when a comma-separated SKU
     * entry equals the account's subscription and the day limit is met.
     */
    private static boolean checkedSKU(String currentSKU, String currentSKUTime) {
        if(currentSKU != null) {
            currentSKU = currentSKU.trim();
        }

        if(currentSKUTime != null) {
            currentSKUTime = currentSKUTime.trim();
        }

        sLogger.log("currentSKU/currentSKUTime[Target]: " + currentSKU + " / " + currentSKUTime);
        BaseAccount account = CustomData.getCurrentInstance().getAccount();
        Date expireDate = account.getExpiration();
        // whole days left until the subscription expires, -1 if unknown
        int timeTill = -1;
        if(expireDate != null) {
            Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GTM"));
            Date nowDate = now.getTime();
            // Integer division truncates toward zero: 36 hours left gives 1, and expiry 12 hours
            // ago gives 0.
            timeTill = (int) ((expireDate.getTime() - nowDate.getTime()) / 86400000L);
        }

        // With 10 days left, a requirement of "7" passes; with an unknown expiration timeTill
        // stays -1, so any requirement of 0 or more fails.
        if(StringUtil.isAllBlankSpace(currentSKU) && (StringUtil.isAllBlankSpace(currentSKUTime) || Integer.valueOf(currentSKUTime).intValue() <= timeTill)) {
            return true;
        } else {
            String subscription = account.getSubscription();
            sLogger.log("currentSKU/currentSKUTime: " + subscription + " / " + timeTill);
            // Reached with no SKU only when the day requirement failed above.
            if(currentSKU == null) {
                return false;
            }
            // Entries are compared exactly; only the whole string was trimmed, so in "A, B" the
            // entry " B" does not match "B".
            String[] skus = currentSKU.split(",");
            int length = skus.length;

            for(int i = 0; i < length; ++i) {
                String sku = skus[i];
                if(!StringUtil.isAllBlankSpace(sku) && sku.equals(subscription)) {
                    // A matching SKU still fails when the required days exceed the days left.
                    if(!StringUtil.isAllBlankSpace(currentSKUTime) && Integer.valueOf(currentSKUTime).intValue() > timeTill) {
                        return false;
                    }

                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Suppressed only when the stored value is exactly STRING_SUPPRESSED; any other value is just
     * logged.
     */
    private static boolean checkHasSuppressed(Context context, AppMessages.AppMessage rule) {
        String suppress_optOut = getStoredMsg(context, "nflmessagehelper.suppression" + rule.getId());
        if(!StringUtil.isAllBlankSpace(suppress_optOut)) {
            sLogger.log("suppress_optOut: " + suppress_optOut);
        }

        return "DON'T ASK ME AGAIN".equals(suppress_optOut);
    }

    /**
     * Returns whether a message may show again given its frequency code and stored last-shown
     * time.
     */
    private static boolean checkFrequency(Context context, int id, int frequency) {
        sLogger.log("frequency:" + frequency + "\n{ONCE_EVER = 0,ONCE_A_DAY = 1,ONCE_A_WEEK = 2,EVERY_TIME = 3}");
        if(frequency == 3) {
            return true;
        } else {
            String storedMsg = "nflmessagehelper.frequency" + id;
            String storedValue = getStoredMsg(context, storedMsg);
            long lastTime = -1L;
            // A stored value counts even if malformed; lastTime then stays -1, so the day and week
            // checks below see a huge gap and pass.
            boolean hasStored = storedValue != null;
            if(hasStored) {
                // stored as "<id>#<last shown time in millis>"
                String[] parts = storedValue.split("#");
                if(parts != null && parts.length == 2) {
                    lastTime = Long.valueOf(parts[1]).longValue();
                }
            }

            switch(frequency) {
                // Once ever: any stored record blocks the message for good.
                case 0:
                    if(hasStored) {
                        return false;
                    }
                    break;
                case 1:
                    // Once a day: blocked while no more than 86,400,000 ms have passed since the
                    // last showing.
                    if(hasStored && System.currentTimeMillis() - lastTime <= 86400000L) {
                        return false;
                    }
                    break;
                case 2:
                    if(hasStored && System.currentTimeMillis() - lastTime <= 604800000L) {
                        return false;
                    }
                    break;
                // An unknown frequency clears the stored record and rejects the message.
                default:
                    clearStoredMsg(context, storedMsg);
                    return false;
            }

            return true;
        }
    }

    private static boolean clearStoredMsg(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), 0);
        return sp.edit().remove(key).commit();
    }

    private static String getStoredMsg(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), 0);
        return sp.getString(key, null);
    }

    /**
     * SparseArray.get gives null for a trigger with no messages, which callers treat as nothing to
     * show.
     */
    private static ArrayList<AppMessages.AppMessage> getTiggerRules(int tigger) {
        return sAppMessageTigger.get(tigger);
    }

    /**
     * Wraps the rule in a Serializable MessageInfo so it can travel as an intent extra to
     * MessageActivity.
     */
    private static void startMessage(Context context, AppMessages.AppMessage rule) {
        MessageInfo msg = new NFLMessageUtil.MessageInfo(rule);
        Intent intent = new Intent();
        intent.setClass(context, MessageActivity.class);
        intent.putExtra(Extras.key(K.MESSAGE.MESSAGE), msg);
        context.startActivity(intent);
    }

    static {
        // Runs once when the class is first used, so only the messages held by CustomData at that
        // moment are ever considered.
        AppMessages appMessages = CustomData.getCurrentInstance().getAppMessages();
        sAppMessageTigger = new SparseArray<>();
        if(appMessages != null && appMessages.getAppMessage() != null) {
            Iterator<AppMessages.AppMessage> iterator = Arrays.asList(appMessages.getAppMessage()).iterator();

            while(iterator.hasNext()) {
                AppMessages.AppMessage msg = iterator.next();
                int key = msg.getTrigger();
                ArrayList<AppMessages.AppMessage> appMsgs = sAppMessageTigger.get(key);
                if(appMsgs == null) {
                    appMsgs = new ArrayList<>();
                    sAppMessageTigger.put(key, appMsgs);
                }

                appMsgs.add(msg);
            }
        }

    }

    /**
     * Writes to logcat under "MsgLogger" only when enabled at construction.
     */
    private static class Logger {
        private boolean sLog;
        private final String TAG = "MsgLogger";

        public Logger(boolean isOpenLog) {
            this.sLog = isOpenLog;
        }

        public void log(String msg) {
            if(this.sLog) {
                Log.i("MsgLogger", msg);
            }

        }

        public void logWarning(String msg) {
            if(this.sLog) {
                Log.w("MsgLogger", msg);
            }

        }

        public void logRule(int tigger) {
            this.log("[Msg_checkRules] trigger:" + this.getTigger(tigger));
            this.log("/*****************************/");
        }

        /**
         * Codes 6 and 7 and any unknown code log an empty name.
         */
        private String getTigger(int tigger) {
            String result = "";
            switch(tigger) {
                case 0:
                    result = "TIGGER_APP_OPEN";
                    break;
                case 1:
                    result = "TIGGER_NO_ACCESS_COACH_FILE";
                    break;
                case 2:
                    result = "TIGGER_NO_ACCESS_GAME";
                    break;
                case 3:
                    result = "TIGGER_NO_ACCESS_REDZONE";
                    break;
                case 4:
                    result = "TIGGER_NO_ACCESS_NETWORK";
                    break;
                case 5:
                    result = "TIGGER_NO_ACCESS_GEO_RESTRICTION";
            }

            return result;
        }
    }

    /**
     * Holds a copy of the rule fields that MessageActivity needs, so the rule itself is not put in
     * the intent.
     */
    public static class MessageInfo implements Serializable {
        private static final long serialVersionUID = -748231525871751682L;
        private int id;
        private int style;
        private String message;
        private String buttonText;
        private Boolean noThanks;
        private Boolean optOut;
        private String link;

        public MessageInfo(AppMessages.AppMessage info) {
            this.id = info.getId();
            this.style = info.getStyle();
            this.message = info.getMessage();
            this.buttonText = info.getButtonText();
            this.noThanks = info.isNoThanks();
            this.optOut = info.isOptOut();
            this.link = info.getLink();
        }

        public int getId() {
            return this.id;
        }

        public int getStyle() {
            return this.style;
        }

        public String getMessage() {
            return this.message;
        }

        public String getButtonText() {
            return this.buttonText;
        }

        public Boolean getNoThanks() {
            return this.noThanks;
        }

        public String getLink() {
            return this.link;
        }

        /**
         * Builds a JavaScript argument list: id, style, message, buttonText and link in single
         * quotes, noThanks and optOut bare; id 3, style 1 and message "It's" start with
         * '3','1','It\'s'. A null string becomes 'null' in quotes.
         */
        public String getJavaScription() {
            return "\'" + this.id + "\',\'" + this.style + "\',\'" + escapeJs(this.message) + "\',\'" + escapeJs(this.buttonText) + "\'," + this.noThanks + "," + this.optOut + ",\'" + escapeJs(this.link) + "\'";
        }

        private static String escapeJs(String s) {
            // Backslashes are escaped first so the backslashes added before quotes are not
            // doubled.
            return s == null ? null : s.replace("\\", "\\\\").replace("'", "\\'");
        }
    }
}
