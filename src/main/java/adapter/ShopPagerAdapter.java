/*
 * Pages over a private copy of the FragmentBean list, and getItem hands back each bean's own
 * fragment after setting its arguments from the bean and the shared theme, so the caller creates
 * the fragments, not the adapter. setFragments swaps the list, and since getItemPosition always
 * answers POSITION_NONE, every change makes the pager drop and re-add all of its pages.
 */
package adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import bean.FragmentBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The cutout shop's pages. Each page's fragment gets its album or group name, request code, intercept
 * size and theme as arguments; a new list of pages replaces all the old ones.
 */
public class ShopPagerAdapter extends FragmentStatePagerAdapter {
    public static final String KEY_NAME = "key_page_name";
    public static final String KEY_REQUEST_CODE = "key_shop_request_code";
    public static final String KEY_INTERCEPT_SIZE = "key_intercept_Size";
    public static final String KEY_STYLE_TYPE = "key_shop_style_type";

    private final String theme;
    private final List<FragmentBean> fragments = new ArrayList<>();

    public ShopPagerAdapter(FragmentManager fm, Context context, List<FragmentBean> fragments, String theme) {
        // With this behaviour only the visible page reaches the resumed state; the pages beside it
        // stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.theme = theme;
        this.fragments.addAll(fragments);
    }

    public void setFragments(List<FragmentBean> list) {
        fragments.clear();
        fragments.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        FragmentBean bean = fragments.get(position);
        // A fresh Bundle is built on every call, so a page requested again after setFragments
        // carries the current bean's values and the theme.
        Bundle args = new Bundle();
        args.putString(KEY_NAME, bean.name);
        args.putInt(KEY_REQUEST_CODE, bean.requestCode);
        args.putInt(KEY_INTERCEPT_SIZE, bean.interceptSize);
        args.putString(KEY_STYLE_TYPE, theme);
        bean.fragment.setArguments(args);
        return bean.fragment;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Answering POSITION_NONE for every page tells the pager that none keep their place, so
        // notifyDataSetChanged destroys and recreates them all instead of showing stale fragments.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
