/*
 * Backs a list of archived programs: each row shows the program's release date, reformatted as an
 * upper-case weekday and date, its name, and a label when the release falls within the next six
 * days. The constructor and setDataList find the selected program by id in the given list and keep
 * its index. getView passes that index to the row Holder, which applies a highlight drawable, but
 * only when the device is not a phone. Release strings are parsed and formatted through two
 * SimpleDateFormat instances that all adapters share. Rows are recycled by storing a Holder in
 * each view's tag.
 */
package com.garlavo.android.nfl.library.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.application.manager.NFLManager;
import com.garlavo.android.nfl.library.bean.network.Program;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ArchivesAdapter extends BaseAdapter
{
    /**
     * Parses the release string; the pattern requires the trailing milliseconds, and a string that
     * doesn't match makes getReleaseDate return null.
     */
    private static final SimpleDateFormat sParserDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss.SSS", Locale.US);
    private static final SimpleDateFormat sFormater = new SimpleDateFormat("EEE, M/d/yyyy", Locale.US);
    /**
     * Six days in milliseconds: 1000*60*60*24*6 = 518,400,000, which still fits in int arithmetic
     * before it is widened to long.
     */
    private static final long sSixDayTime = 1000 * 60 * 60 * 24 * 6;

    /**
     * True on non-phone devices; when it is false, setBackgroundColor never applies the selected
     * drawable.
     */
    private final boolean mSelectedable;
    private ArrayList<Program> mDataList;
    private final LayoutInflater mLayoutInflater;
    /**
     * Index into mDataList of the highlighted program, or -1 when there is none.
     */
    private int mSelectedPosition = -1;

    private final String NEW_MESSAGE;
    private final int COLOR_GRAY;
    private final int COLOR_GRAY_1;

    public ArchivesAdapter(Context context, ArrayList<Program> programs, Program selected)
    {
        super();
        Resources resources = context.getResources();
        NEW_MESSAGE = resources.getString(R.string.NETWORK_ARCHIVE_NEW_BTN);
        COLOR_GRAY = resources.getColor(R.color.nl_common_gary);
        COLOR_GRAY_1 = resources.getColor(R.color.nl_common_gary_1);
        this.mDataList = programs;
        this.mSelectedable = !NFLManager.getInstance().isPhone();
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mSelectedPosition = findProgram(programs, selected);
    }

    public void setSelectedPosition(int position)
    {
        this.mSelectedPosition = position;
    }

    /**
     * Replaces the list and finds the selection again by id; it does not call
     * notifyDataSetChanged, so the list redraws only when that is triggered separately.
     */
    public void setDataList(ArrayList<Program> programs, Program selected)
    {
        this.mDataList = programs;
        this.mSelectedPosition = findProgram(programs, selected);
    }

    public ArrayList<Program> getDataList()
    {
        return mDataList;
    }

    @Override
    public int getCount()
    {
        return mDataList.size();
    }

    @Override
    public Program getItem(int position)
    {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the element's hashCode, so it depends on how Program defines hashCode.
        return mDataList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Holder holder;
        if (convertView == null)
        {
            convertView = mLayoutInflater.inflate(R.layout.nl_item_network_archive, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (Holder) convertView.getTag();
        }
        Program program = getItem(position);
        // The date may be null when the string doesn't match the parser; formatDate and checkIsNew
        // then give null text and false.
        Date releaseDate = getReleaseDate(program.getReleaseDate());
        // The background is set on every bind because a recycled view keeps the previous row's
        // drawables.
        holder.setBackgroundColor(position);
        holder.setData(formatDate(releaseDate), program.getName(), checkIsNew(releaseDate));
        return convertView;
    }

    /**
     * Any exception from parsing is swallowed, so input that doesn't match the pattern gives null
     * instead of an error.
     */
    private Date getReleaseDate(String releaseDate)
    {
        Date pDate = null;
        try
        {
            pDate = sParserDateFormat.parse(releaseDate);
        }
        catch (Exception e)
        {

        }
        return pDate;

    }

    private String formatDate(Date date)
    {
        String result = null;
        try
        {
            // Produces the abbreviated weekday followed by month/day/year, upper-cased in the US
            // locale; if formatting throws, for example on a null date, null is returned.
            result = sFormater.format(date).toUpperCase(Locale.US);
        }
        catch (Exception e)
        {

        }
        return result;
    }

    /**
     * Linear scan that matches ids case-insensitively; the first match wins, and -1 covers a null
     * list, a null program or no match.
     */
    private int findProgram(ArrayList<Program> programs, Program program)
    {
        if (programs == null || program == null)
        {
            return -1;
        }

        int size = programs.size();
        for (int i = 0; i < size; i++)
        {
            if (programs.get(i).getId().equalsIgnoreCase(program.getId()))
            {
                return i;
            }
        }
        return -1;
    }

    private boolean checkIsNew(Date date)
    {
        boolean result = false;
        if (date != null)
        {
            // The distance is positive only when the release is still ahead. A date three days out
            // gives about 259,200,000, which is under sSixDayTime and counts as new; a past date
            // or one seven days out does not.
            long distance = date.getTime() - System.currentTimeMillis();
            result = distance > 0 && distance < sSixDayTime;
        }
        return result;
    }

    private class Holder
    {
        private View convertView;
        private TextView mTitleText;
        private TextView mDateText;
        private TextView mNewIcon;
        private View backgroundColor;

        public Holder(View convertView)
        {
            super();
            this.convertView = convertView;
            mTitleText = (TextView) convertView.findViewById(R.id.archive_title);
            mDateText = (TextView) convertView.findViewById(R.id.archive_date_time);
            mNewIcon = (TextView) convertView.findViewById(R.id.archive_new_icon);
            backgroundColor = convertView.findViewById(R.id.archive_background_color);
        }

        public void setData(String date, String title, boolean isNew)
        {
            if (mTitleText != null)
            {
                mTitleText.setText(title);
            }
            if (mDateText != null)
            {
                mDateText.setText(date);
            }
            // NEW_MESSAGE is written only when the label is shown; otherwise the view is GONE, so
            // any old text in it is never seen.
            if (mNewIcon != null)
            {
                if (isNew)
                {
                    mNewIcon.setText(NEW_MESSAGE);
                }
                mNewIcon.setVisibility(isNew ? View.VISIBLE : View.GONE);
            }
        }

        public void setBackgroundColor(int position)
        {
            boolean isSelected = mSelectedable && mSelectedPosition == position;
            // The stripe view alternates colors by parity: position 4 gets COLOR_GRAY and position
            // 5 gets COLOR_GRAY_1.
            backgroundColor.setBackgroundColor(position % 2 == 0 ? COLOR_GRAY : COLOR_GRAY_1);
            // Selection replaces the row's parity-based state drawable with the pressed drawable;
            // on phones isSelected is always false.
            if (isSelected)
            {
                convertView.setBackgroundResource(R.drawable.nl_common_list_pressed);
            }
            else
            {
                int id = position % 2 == 0 ? R.drawable.nl_common_list_gray_state : R.drawable.nl_common_list_gray_1_state;
                convertView.setBackgroundResource(id);
            }
        }
    }
}
