/*
 * Builds the menu rows from the "main" tab group in ConfigManager and removes tabs in two passes.
 * filter drops tabs whose options key resolves to a config value containing the account's country.
 * checkRedZone then drops "RedzonePage" tabs when Adobe Pass is in use and the account asks for
 * red zone to be hidden. The constructor and notifyDataSetChanged both rebuild mTabs and the
 * cached mCount through the same two passes, so calling notifyDataSetChanged is how the menu picks
 * up new config. getView binds each row through a Holder that shows or hides the title, icon,
 * separator and arrow from the tab's fields.
 */
package com.garlavo.android.nfl.library.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.account.adobepass.NFLAdobePassAccount;
import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.android.nfl.library.application.manager.NFLManager;
import com.garlavo.android.nfl.library.assist.DrawableCreator;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.Tab;

import java.util.ArrayList;

public class MenuListAdapter extends BaseAdapter
{
    /**
     * These constants are used only by getTab, which maps them to page names rather than to list
     * indices, so they stay valid whatever filtering removes.
     */
    public static final int POSITION_GAMES = 0;

    public static final int POSITION_NETWORK = 1;

    public static final int POSITION_REDZONE = 2;

    private static final String TABS_GROUP = "main";

    /**
     * A tab whose id matches this word, ignoring case, is drawn as a separator row.
     */
    private static final String OPTION_SEPERATOR = "seperator";

    private final DrawableCreator mDrawableCreator;

    private final LayoutInflater mInflater;

    /**
     * Read only in the constructor; every later rebuild filters against this same value.
     */
    private final String mCountry;

    private ArrayList<Tab> mTabs;

    /**
     * Cached size of mTabs, or 0 when the filtered list is null; getCount and getItem(String) rely
     * on it rather than on mTabs.
     */
    private int mCount;

    public MenuListAdapter(Context context)
    {
        mCountry = CustomData.getCurrentInstance().getAccount().getCountry();
        // mCountry must be assigned before this call because filter reads it.
        mTabs = checkRedZone(filter());
        mCount = mTabs != null ? mTabs.size() : 0;
        mInflater = LayoutInflater.from(context);
        mDrawableCreator = new DrawableCreator(context);
        mDrawableCreator.addFlags(1);
    }

    @Override
    public void notifyDataSetChanged()
    {
        // The tabs are rebuilt before super is called so that observers reacting to the change
        // already see the new count.
        mTabs = checkRedZone(filter());
        mCount = mTabs != null ? mTabs.size() : 0;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return mCount;
    }

    @Override
    public Tab getItem(int position)
    {
        // Positions at or past the cached count return null instead of throwing.
        return position < mCount && mTabs != null ? mTabs.get(position) : null;
    }

    public Tab getTab(int position)
    {
        // For example, getTab(2) looks for "RedzonePage" ignoring case, and any value other than 1
        // or 2 falls back to "GamesPage". If checkRedZone removed the red zone tab, the loop finds
        // nothing and null is returned.
        final String pageName = position == POSITION_NETWORK ? "NetworkPage" : (position == POSITION_REDZONE ? "RedzonePage"
            : "GamesPage");
        Tab result = null;
        for (Tab tab : mTabs) {
            if (tab.getDefaultPage().equalsIgnoreCase(pageName)) {
                result = tab;
                break;
            }
        }
        return result;
    }

    public Tab getItem(String page)
    {
        // Unlike getTab, this is an exact, case-sensitive match; the first matching tab wins, and
        // a null page or empty list gives null.
        if (page != null && mCount > 0) {
            for (int i = 0; i < mCount; ++i) {
                Tab tab = mTabs.get(i);
                if (page.equals(tab.getDefaultPage())) {
                    return tab;
                }
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Holder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.nl_comp_main_menu_list, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        Tab item = getItem(position);
        String option = item.getId();
        // Both flags come from the id alone: an id of "seperator" shows the separator, and a blank
        // id shows the arrow.
        boolean separator = OPTION_SEPERATOR.equalsIgnoreCase(option);
        boolean blankOption = StringUtil.isAllBlankSpace(option);
        holder.setTitle(item.getText());
        // A style the creator returns no drawable for hides the icon through setIcon.
        holder.setIcon(mDrawableCreator.getDrawable(item.getStyle()));
        holder.setSeperator(separator);
        holder.setArrow(blankOption);
        return convertView;
    }

    private ArrayList<Tab> filter()
    {
        ArrayList<Tab> srcTabs = ConfigManager.getTabs(TABS_GROUP);
        // With a blank country, the list from ConfigManager is returned as it is, with no copy.
        // Otherwise a tab is dropped only when its options name a key whose value contains the
        // country as a substring; for example, country "US" and value "US,CA" drop the tab, while
        // a blank option or value keeps it.
        if (!StringUtil.isAllBlankSpace(mCountry)) {
            ArrayList<Tab> destTabs = new ArrayList<Tab>();
            for (Tab tab : srcTabs) {
                String conditionSource = tab.getOptions();
                if (!StringUtil.isAllBlankSpace(conditionSource)) {
                    String value = ConfigManager.getValue(conditionSource);
                    if (!StringUtil.isAllBlankSpace(value)) {
                        if (value.contains(mCountry)) {
                            continue;
                        }
                    }
                }
                destTabs.add(tab);
            }
            return destTabs;
        }
        return srcTabs;
    }

    private ArrayList<Tab> checkRedZone(ArrayList<Tab> result)
    {
        // The size > 0 check keeps the initial capacity of size - 1 from going negative. That
        // capacity is only a starting size, and the list grows if no red zone tab is found.
        if (result != null && result.size() > 0 && NFLManager.getInstance().isUsingAdobepass()) {
            if (NFLAdobePassAccount.getInstance().needHideRedzone()) {
                int size = result.size();
                ArrayList<Tab> tabs = new ArrayList<Tab>(size - 1);
                for (int i = 0; i < size; i++) {
                    if (!"RedzonePage".equalsIgnoreCase(result.get(i).getDefaultPage())) {
                        tabs.add(result.get(i));
                    }
                }
                result = tabs;
            }
        }
        return result;
    }

    /**
     * Caches the row's child views and is stored as the row's tag, so recycled rows skip
     * findViewById.
     */
    private class Holder
    {
        private ImageView icon;

        private View      seperator;

        private TextView  title;

        private View      arrow;

        public Holder(View rootView)
        {
            icon = (ImageView) rootView.findViewById(R.id.menu_icon);
            title = (TextView) rootView.findViewById(R.id.menu_title);
            seperator = rootView.findViewById(R.id.menu_seperaotr);
            arrow = rootView.findViewById(R.id.menu_arrow);
        }

        public void setTitle(String text)
        {
            // A blank title hides the text view entirely instead of leaving an empty line.
            if (StringUtil.isAllBlankSpace(text)) {
                title.setVisibility(View.GONE);
            } else {
                title.setText(text);
                title.setVisibility(View.VISIBLE);
            }
        }

        public void setIcon(Drawable drawable)
        {
            if (drawable == null) {
                icon.setVisibility(View.GONE);
            } else {
                icon.setVisibility(View.VISIBLE);
                icon.setImageDrawable(drawable);
            }
        }

        public void setSeperator(boolean visibility)
        {
            seperator.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }

        public void setArrow(boolean visibility)
        {
            arrow.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }
}
