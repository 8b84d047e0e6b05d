/*
 * Parsed season list that, once build() has run, also exposes the weeks of all seasons flattened
 * into one list, plus the default week found in that list. The weeks, week and defaultWeekIndex
 * fields are marked ignore and read null, null and 0 until build runs.
 */
package com.garlavo.android.nfl.library.bean.season;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

import java.io.Serializable;
import java.util.ArrayList;

public class Seasons implements CommonParser.IXMLObject, Serializable{


	private static final long serialVersionUID = 4473959973477990672L;

	@AutoFill(key = "season")
	private Season[] seasons;

	private int defaultSeasonIndex;

	@AutoFill(ignore = true)
	private ArrayList<Week> weeks;

	@AutoFill(ignore = true)
	private Week week;

	@AutoFill(ignore = true)
	private int defaultWeekIndex;

	public int getDefaultSeasonIndex() {
		return defaultSeasonIndex;
	}

	public void setDefaultSeasonIndex(int defaultSeasonIndex) {
		this.defaultSeasonIndex = defaultSeasonIndex;
	}

	public Season[] getSeason() {
		return seasons;
	}

	public void setSeason(Season[] seasons) {
		this.seasons = seasons;
	}

	public ArrayList<Week> getWeeks() {
		return weeks;
	}

	public Week getWeek() {
		return week;
	}

	public int getDefaultWeekIndex() {
		return defaultWeekIndex;
	}

	/**
	 * Appends each season's weeks in order and records the flattened position of the default
	 * season's default week. For example, with seasons of 3 and 4 weeks, defaultSeasonIndex 1 and
	 * that season's default week 2, the match lands at 3 + 2 = 5. With no match, the result is a
	 * null week and -1. A null seasons array or week array throws NullPointerException.
	 */
	public void build() {
		ArrayList<Week> weeks = new ArrayList<Week>();
		int defaultWeekIndex = -1;

		int defaultDefaultSeasonIndex = defaultSeasonIndex;
		int size = seasons.length;
		for (int i = 0; i < size; i++) {
			Season s = seasons[i];

			int defaultDefaultWeekIndex = s.getDefaultWeekIndex();

			final Week[] array = s.getWeek();
			final int length = array.length;
			for (int i1 = 0; i1 < length; i1++) {
				Week week = array[i1];

				if (defaultWeekIndex < 0 && i == defaultDefaultSeasonIndex && i1 == defaultDefaultWeekIndex) {
					defaultWeekIndex = weeks.size();
				}
				weeks.add(week);
			}

		}

		this.weeks = weeks;
		// The get call runs only when a match was found, so the -1 case never indexes the list.
		this.week = defaultWeekIndex > -1 ? weeks.get(defaultWeekIndex) : null;
		this.defaultWeekIndex = defaultWeekIndex;
	}


}
