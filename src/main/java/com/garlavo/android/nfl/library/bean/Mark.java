/*
 * Turns a play-by-play feed into an array of Mark objects that the big-play bar interface can
 * read, each carrying a time, a category, the play text and the players involved. convertMarks
 * first indexes the feed's players by ID. It then walks every play, turns the play's archive
 * timecode into milliseconds through convertTime, and takes the category from the first stat ID
 * that TYPES_MAP knows. It also gathers the distinct players named in the play's stats. A Mark is
 * made only for plays that have both a valid time and a known category.
 */
package com.garlavo.android.nfl.library.bean;

import android.util.SparseIntArray;

import com.garlavo.android.nfl.library.bean.game.pbp.PlayByPlay;
import com.garlavo.media.nfl.widget.BigPlayBar_Base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class Mark implements BigPlayBar_Base.IMark
{
    public static final int TYPE_SCORE = 1;
    public static final int TYPE_ATTEMPT = 2;
    public static final int TYPE_BIGPLAY = 3;
    public static final int TYPE_INTERCEPT = 4;
    public static final int TYPE_FUMBLE = 5;
    public static final int TYPE_REVIEW = 6;
    /**
     * Must stay 0: SparseIntArray.get returns 0 for a stat ID that isn't mapped, and convertMarks
     * relies on that 0 meaning "no category yet".
     */
    public static final int TYPE_UNKNOWN = 0;


    private int type;
    /**
     * Milliseconds, as returned by convertTime; convertMarks never stores a negative value here.
     */
    private int time;
    private String description;
    /**
     * Null when none of the play's stat player IDs matched a player in the feed; otherwise holds
     * players in the order they first appear.
     */
    private Player[] players;

    @Override
    public int getType()
    {
        return type;
    }

    @Override
    public int getTime()
    {
        return time;
    }

    @Override
    public String getDescription()
    {
        return description;
    }

    @Override
    public Player[] getPlayers()
    {
        return players;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public void setTime(int time)
    {
        this.time = time;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setPlayers(Player[] players)
    {
        this.players = players;
    }

    /**
     * Display-only copy of a feed player, holding just the name and an image path built by
     * convertMarks.
     */
    public static class Player implements BigPlayBar_Base.IMark.IPlayer
    {
        private String name;
        /**
         * Built as first char, "/", second char, "/", third char, "/", then the whole elias ID;
         * stays null when that ID is missing or has three or fewer characters.
         */
        private String imagePath;

        @Override
        public String getName()
        {
            return name;
        }

        @Override
        public String getImagePath()
        {
            return imagePath;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public void setImagePath(String imagePath)
        {
            this.imagePath = imagePath;
        }
    }

    /**
     * Maps play stat IDs to mark types.
     */
    public static final SparseIntArray TYPES_MAP;

    /**
     * Capacity 35 equals the number of entries put below (20 score, 7 attempt, 5 big play, 1
     * intercept, 2 fumble), so the array never has to grow.
     */
    static
    {
        TYPES_MAP = new SparseIntArray(35);
        TYPES_MAP.put(11, TYPE_SCORE);
        TYPES_MAP.put(13, TYPE_SCORE);
        TYPES_MAP.put(16, TYPE_SCORE);
        TYPES_MAP.put(18, TYPE_SCORE);
        TYPES_MAP.put(26, TYPE_SCORE);
        TYPES_MAP.put(28, TYPE_SCORE);
        TYPES_MAP.put(34, TYPE_SCORE);
        TYPES_MAP.put(36, TYPE_SCORE);
        TYPES_MAP.put(46, TYPE_SCORE);
        TYPES_MAP.put(48, TYPE_SCORE);
        TYPES_MAP.put(56, TYPE_SCORE);
        TYPES_MAP.put(58, TYPE_SCORE);
        TYPES_MAP.put(60, TYPE_SCORE);
        TYPES_MAP.put(62, TYPE_SCORE);
        TYPES_MAP.put(64, TYPE_SCORE);
        TYPES_MAP.put(89, TYPE_SCORE);
        TYPES_MAP.put(96, TYPE_SCORE);
        TYPES_MAP.put(99, TYPE_SCORE);
        TYPES_MAP.put(100, TYPE_SCORE);
        TYPES_MAP.put(108, TYPE_SCORE);

        TYPES_MAP.put(69, TYPE_ATTEMPT);
        TYPES_MAP.put(70, TYPE_ATTEMPT);
        TYPES_MAP.put(71, TYPE_ATTEMPT);
        TYPES_MAP.put(75, TYPE_ATTEMPT);
        TYPES_MAP.put(76, TYPE_ATTEMPT);
        TYPES_MAP.put(77, TYPE_ATTEMPT);
        TYPES_MAP.put(78, TYPE_ATTEMPT);

        TYPES_MAP.put(10, TYPE_BIGPLAY);
        TYPES_MAP.put(15, TYPE_BIGPLAY);
        TYPES_MAP.put(33, TYPE_BIGPLAY);
        TYPES_MAP.put(45, TYPE_BIGPLAY);
        TYPES_MAP.put(107, TYPE_BIGPLAY);

        TYPES_MAP.put(19, TYPE_INTERCEPT);

        TYPES_MAP.put(59, TYPE_FUMBLE);
        TYPES_MAP.put(61, TYPE_FUMBLE);
    }

    /**
     * Returns null, not an empty array, when the feed yields no marks; plays keep their feed
     * order, and a null plays or players array is treated as empty.
     */
    public static Mark[] convertMarks(PlayByPlay playByPlay)
    {
        List<Mark> markList = new ArrayList<>();

        Map<String, PlayByPlay.Player> playerMap = new HashMap<>();
        PlayByPlay.Player[] players = playByPlay.getPlayers();
        if (players != null)
        {
            for (PlayByPlay.Player player : players)
            {
                // A repeated player ID overwrites the earlier entry, so the last one in the array
                // wins.
                playerMap.put(player.getPlayerID(), player);
            }
        }

        PlayByPlay.Play[] plays = playByPlay.getPlays();

        int time;
        Player[] ps;
        Player p;
        Map<String, Player> pm;
        int type;
        Integer t;
        String id;
        String eliasID;
        PlayByPlay.Player pb;
        Mark mark;
        // One builder is reused for every image path and is cleared with setLength(0) before each
        // use.
        StringBuilder eid = new StringBuilder();
        if (plays != null)
        {
            for (PlayByPlay.Play play : plays)
            {
                time = convertTime(play.getArchiveTCIN());
                // convertTime returns -1 for missing or malformed timecodes, so such plays are
                // dropped before their stats are read.
                if (time >= 0)
                {
                    PlayByPlay.Play.PlayStat[] playStats = play.getPlayStats();
                    if (playStats != null)
                    {
                        type = Mark.TYPE_UNKNOWN;
                        // LinkedHashMap both removes duplicate players within a play and keeps
                        // their first-seen order for the resulting array.
                        pm = new LinkedHashMap<>();

                        for (PlayByPlay.Play.PlayStat playStat : playStats)
                        {
                            // Only the first stat that maps to a category decides the type; later
                            // stats are still scanned so their players are collected.
                            if (type == Mark.TYPE_UNKNOWN)
                            {
                                // SparseIntArray.get yields an int, 0 when absent, which is boxed
                                // here, so t is never null; a miss sets type to TYPE_UNKNOWN and
                                // the next stat is tried.
                                t = TYPES_MAP.get(playStat.getStatID());
                                if (t != null)
                                {
                                    type = t;
                                }
                            }
                            id = playStat.getPlayerID();
                            // Stats without a player ID, or with one already collected for this
                            // play, add no player; IDs absent from the feed's player list are
                            // skipped.
                            if (id != null && !pm.containsKey(id))
                            {
                                pb = playerMap.get(id);
                                if (pb != null)
                                {
                                    p = new Player();
                                    p.setName(pb.getPlayerName());
                                    eliasID = pb.getEliasID();
                                    // Example: elias ID "XYZ123" gives image path "X/Y/Z/XYZ123";
                                    // an ID of exactly three characters gets no path.
                                    if (eliasID != null && eliasID.length() > 3)
                                    {
                                        eid.setLength(0);
                                        eid.append(eliasID.charAt(0));
                                        eid.append("/");
                                        eid.append(eliasID.charAt(1));
                                        eid.append("/");
                                        eid.append(eliasID.charAt(2));
                                        eid.append("/");
                                        eid.append(eliasID);
                                        p.setImagePath(eid.toString());
                                    }
                                    pm.put(id, p);
                                }
                            }
                        }

                        // A play whose stats have players but no known category still produces no
                        // mark.
                        if (type != Mark.TYPE_UNKNOWN)
                        {
                            ps = null;
                            // Reuses the Integer t first as the player count and then as the write
                            // index while copying the map values into the array.
                            t = pm.size();
                            if (t > 0)
                            {
                                ps = new Player[t];
                                t = 0;
                                for (Player ps1 : pm.values())
                                {
                                    ps[t++] = ps1;
                                }
                            }

                            mark = new Mark();
                            mark.setTime(time);
                            mark.setType(type);
                            mark.setDescription(play.getPlayDescription());
                            mark.setPlayers(ps);

                            markList.add(mark);
                        }
                    }
                }
            }
        }

        Mark[] marks = null;
        // Reuses the int time as the list size and then as the copy index.
        time = markList.size();
        if (time > 0)
        {
            marks = new Mark[time];
            time = 0;
            for (Mark mark1 : markList)
            {
                marks[time++] = mark1;
            }
        }
        return marks;
    }

    /**
     * Parses colon-separated fields counted from the right as milliseconds, seconds, minutes and
     * hours, so "1:02:03:500" gives 3600000 + 120000 + 3000 + 500 = 3723500. Returns -1 for null,
     * non-numeric or negative input.
     */
    public static int convertTime(String timeString)
    {
        int time = -1, value;
        if (timeString != null)
        {
            time = 0;
            String[] temp = timeString.split(":");
            try
            {
                if (temp != null)
                {
                    int length = temp.length;
                    // Cases fall through on purpose: each one adds its unit and continues into the
                    // smaller ones, and indexing from length keeps the last field as milliseconds
                    // whatever the count.
                    switch (temp.length)
                    {
                        case 4:
                            time += Integer.valueOf(temp[0]) * 60 * 60 * 1000;
                        case 3:
                            time += Integer.valueOf(temp[length-3]) * 60 * 1000;
                        case 2:
                            time += Integer.valueOf(temp[length-2]) * 1000;
                        case 1:
                            time += Integer.valueOf(temp[length-1]);
                            value = time;
                            break;
                        default:
                            // More than four fields, or none (":" splits to an empty array),
                            // returns -1 at once.
                            return -1;
                    }

                    // A leading minus sign can make the sum negative; that is reported as -1, the
                    // same as a parse failure.
                    if (value < 0)
                    {
                        value = -1;
                    }
                } else
                {
                    value = -1;
                }
            } catch (Exception e)
            {
                value = -1;
            }
            time = value;
        }
        return time;
    }

}
