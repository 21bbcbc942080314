/*
 * Offers the JVM's character sets as spinner rows, UTF-8 first and the rest in the order
 * availableCharsets gives its names. The list is built once into a static, unmodifiable cache that
 * every adapter shares. CharsetItem compares names ignoring case, so an item made from a stored
 * name can match a listed one.
 */
package com.zaldenex.filemanager.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Spinner rows of the character sets the JVM offers, UTF-8 first.
 */
public class CharsetAdapter extends BaseAdapter {

    /**
     * Filled on the first getCharsetItems call and kept for the life of the process.
     */
    private static List<CharsetItem> charsetItems;

    private final Context context;
    private final List<CharsetItem> items;

    public CharsetAdapter(Context context) {
        this.context = context;
        this.items = getCharsetItems(context);
    }

    /**
     * Synchronized so two first calls cannot build the list twice.
     */
    public static synchronized List<CharsetItem> getCharsetItems(Context context) {
        if (charsetItems == null) {
            List<CharsetItem> list = new ArrayList<CharsetItem>();
            list.add(new CharsetItem("UTF-8"));
            for (String name : Charset.availableCharsets().keySet()) {
                // Skips UTF-8 here because it is already at index 0; the exact-case comparison
                // works because the map's keys are canonical names.
                if (!name.equals("UTF-8")) {
                    list.add(new CharsetItem(name));
                }
            }
            // Unmodifiable because all adapters share this one list.
            charsetItems = Collections.unmodifiableList(list);
        }
        return charsetItems;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(android.R.layout.simple_spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    private View bind(int layout, int position, View convertView, ViewGroup parent) {
        // Reuses the given row when there is one, else inflates the layout passed by getView or
        // getDropDownView.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layout, parent, false));
        view.setText(items.get(position).getName());
        return view;
    }

    /**
     * One character set, equal to another of the same name.
     */
    public static class CharsetItem {
        private final String name;

        private CharsetItem(String name) {
            this.name = name;
        }

        /**
         * Builds an item for any name, listed or not; it equals a listed item whose name differs
         * only in case.
         */
        public static CharsetItem fromName(String name) {
            return new CharsetItem(name);
        }

        public String getName() {
            return name;
        }

        @Override
        public boolean equals(Object o) {
            // Case is ignored: an item named "utf-8" equals the listed "UTF-8".
            return o instanceof CharsetItem && ((CharsetItem) o).name.equalsIgnoreCase(name);
        }

        @Override
        public int hashCode() {
            // Lowercasing with Locale.ROOT gives "utf-8" and "UTF-8" the same hash, as equals
            // requires.
            return name.toLowerCase(java.util.Locale.ROOT).hashCode();
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
