/*
 * Serializable holder for a search response. It has a header with a status code, a query time and
 * the request parameters, plus a result with a start offset, a hit count and an array of docs.
 * Each doc describes one play and its game. The members are plain field access with no logic, and
 * they nest as SearchResult → ResponseHeader → Params and SearchResult → Result → Doc[].
 */
package com.garlavo.android.nfl.library.bean;

import java.io.Serializable;

public class SearchResult implements Serializable {
    private static final long serialVersionUID = -118449893199254495L;

    /** result is no access. */
    private boolean noAccess;
    private ResponseHeader responseHeader;
    private Result result;

    public boolean isNoAccess() {
        return noAccess;
    }

    public void setNoAccess(boolean noAccess) {
        this.noAccess = noAccess;
    }

    public ResponseHeader getResponseHeader() {
        return responseHeader;
    }

    public void setResponseHeader(ResponseHeader responseHeader) {
        this.responseHeader = responseHeader;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * One matched play. Every field is a String except the coaches-film flag. Only GameDate and
     * the coaches-film flag have setters, so the other fields can only be filled from outside the
     * getters and setters.
     */
    public static class Doc implements Serializable {
        private String CATIN;
        private String AwayTeam;
        private String PossessionTeam;
        private String PlayID;
        private String GameType;
        private String PlayDescription;
        private String Season;
        private String GameId;
        private String ArchiveTCIN;
        private String HomeTeam;
        private String GameDate;
        /**
         * Its getter is isCoachesFilm() and its setter is setCoachesFilm(), in the usual boolean
         * bean style.
         */
        private boolean isCoachesFilm;
        private String Week;

        private String Quarter;
        private static final long serialVersionUID = -2028997742771861593L;

        public String getGameDate() {
            return GameDate;
        }

        public void setGameDate(String gameDate) {
            GameDate = gameDate;
        }

        public String getQuarter() {
            return Quarter;
        }

        public boolean isCoachesFilm() {
            return isCoachesFilm;
        }

        public void setCoachesFilm(boolean isCoachesFilm) {
            this.isCoachesFilm = isCoachesFilm;
        }

        public String getArchiveTCIN() {
            return ArchiveTCIN;
        }

        public String getAwayTeam() {
            return AwayTeam;
        }

        public String getCATIN() {
            return CATIN;
        }

        public String getGameId() {
            return GameId;
        }

        public String getGameType() {
            return GameType;
        }

        public String getHomeTeam() {
            return HomeTeam;
        }

        public String getPlayDescription() {
            return PlayDescription;
        }

        public String getPlayID() {
            return PlayID;
        }

        public String getPossessionTeam() {
            return PossessionTeam;
        }

        public String getSeason() {
            return Season;
        }

        public String getWeek() {
            return Week;
        }
    }

    /**
     * Paging block of the response. numFound and the length of doc are stored separately, and
     * nothing here keeps them in step.
     */
    public static class Result implements Serializable {
        /** Where the results start. */
        private int start;
        /** the number of result. */
        private int numFound;
        /**
         * May be null when nothing has set it, so callers should check before iterating.
         */
        private Doc[] doc;

        public int getStart() {
            return start;
        }

        public int getNumFound() {
            return numFound;
        }

        public Doc[] getDoc() {
            return doc;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public void setNumFound(int numFound) {
            this.numFound = numFound;
        }

        public void setDoc(Doc[] doc) {
            this.doc = doc;
        }
    }

    /**
     * Paging and query values: start offset, row count and query string q. All of them have
     * getters and setters.
     */
    public static class Params implements Serializable {
        private int start;
        private int rows;
        private String q;

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public String getQ() {
            return q;
        }

        public void setQ(String q) {
            this.q = q;
        }

        public int getRows() {
            return rows;
        }

        public void setRows(int rows) {
            this.rows = rows;
        }
    }

    public static class ResponseHeader implements Serializable {
        /** result code. */
        private int status;
        /**
         * Plain int paired with status in the header. Its accessors are getQTime and setQTime.
         */
        private int QTime;
        private Params params;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getQTime() {
            return QTime;
        }

        public void setQTime(int qTime) {
            QTime = qTime;
        }

        public Params getParams() {
            return params;
        }

        public void setParams(Params params) {
            this.params = params;
        }
    }
}
