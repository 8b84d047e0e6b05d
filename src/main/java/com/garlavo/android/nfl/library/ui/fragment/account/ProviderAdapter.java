/*
 * Adapter for the provider grid. It renders each NLMvpd as a row showing its name, with a light
 * gray background when the provider is enabled and a darker gray when not. The list is held by
 * reference and replaced through setList.
 */
package com.garlavo.android.nfl.library.ui.fragment.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlavo.android.adobepass.bean.NLMvpd;
import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.common.connection.image.ImageTaskContext;

import java.util.ArrayList;

class ProviderAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private ArrayList<NLMvpd> mMvpds;

    public ProviderAdapter(Context context, ImageTaskContext imageTaskContext, ArrayList<NLMvpd> list) {
        mLayoutInflater = LayoutInflater.from(context);
        setList(list);
    }

    public void setList(ArrayList<NLMvpd> list) {
        // The list reference is stored as given. The caller must then call notifyDataSetChanged,
        // as AdobePassLoginFragment does after replacing it.
        mMvpds = list;
    }

    @Override
    public int getCount() {
        return mMvpds.size();
    }

    @Override
    public NLMvpd getItem(int position) {
        return mMvpds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NLMvpd item = getItem(position);
        View view;

        // A recycled convertView is reused and a row is inflated only when none is given. The
        // background is set on every call, so a recycled row never keeps the previous item's
        // color.
        if (convertView == null) {
            view = mLayoutInflater.inflate(R.layout.nl_account_adobepass_item_adobepass_mvpd, parent, false);
        } else {
            view = convertView;
        }

        final TextView name = (TextView) view.findViewById(R.id.adobepass_provider_name);
        if (null != name) {
            name.setText(item.getName());
        }

        if (item.isEnable()) {
            view.setBackgroundColor(0xFFE1E1E1);
        } else {
            view.setBackgroundColor(0xFFA1A1A1);
        }

        return view;
    }
}
