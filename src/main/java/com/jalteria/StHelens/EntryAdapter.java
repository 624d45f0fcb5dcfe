/*
 * Adapts a mixed list of Item objects. Section headers use the list_item_section layout and
 * entries use list_item_entry, chosen by isSection. A fresh view is inflated on every call, so the
 * two layouts never get mixed up. convertView is returned as is only when the item is null.
 */
package com.jalteria.StHelens;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class EntryAdapter extends ArrayAdapter<Item> {
    private List<Item> items;
    private LayoutInflater vi;

    public EntryAdapter(Context context, List<Item> items) {
        super(context, 0, items);
        this.items = items;
        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent){
        View v = convertView;
        final Item i = items.get(position);
        if (i != null) {
            if (i.isSection()) {
                // The cast relies on isSection being true only for SectionItem objects.
                SectionItem si = (SectionItem) i;
                v = vi.inflate(R.layout.list_item_section, null);
                // Header rows get no click or long-click handling.
                v.setOnClickListener(null);
                v.setOnLongClickListener(null);
                v.setLongClickable(false);
                final TextView sectionView = (TextView) v.findViewById(R.id.list_item_section_text);
                sectionView.setText(si.getTitle());
            }
            else{
                EntryItem ei = (EntryItem) i;
                v = vi.inflate(R.layout.list_item_entry, null);
                final TextView title = (TextView) v.findViewById(R.id.list_item_entry_title);
                if (title != null) {
                    title.setText(ei.title);
                }
            }
        }
        return ( v);
    }
}
