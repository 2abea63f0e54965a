package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A list adapter that groups its items into titled sections: each section is a header row followed
 * by its item rows. Sections keep the order in which they first appear (from
 * {@link #addSections(String[])} or from the items); items keep the order in which they are added.
 * A section with an empty title, and every item when there is no {@link Sectionizer}, has no header
 * row. Positions, as the list view sees them, count the header rows.
 *
 * @param <T> the item type
 */
public abstract class SectionArrayAdapter<T> extends BaseAdapter {

    protected static final String TAG = SectionArrayAdapter.class.getSimpleName();

    /**
     * View type of the header rows. Item rows use types from 0, so header rows are not recycled.
     */
    protected static final int VIEW_TYPE_HEADER = Adapter.IGNORE_ITEM_VIEW_TYPE;

    /** View type of the item rows when a subclass has only one. */
    private static final int VIEW_TYPE_ITEM = 0;

    /**
     * Gives the title of the section an item belongs to.
     */
    public static interface Sectionizer<T> {
        String getSection(T item);
    }

    /**
     * Views of a section header, kept as the tag of the header view.
     */
    public class SectionHeaderViewHolder {
        /**
         * Holds the section title, from the header layout's headerTextViewId.
         */
        TextView sectionTitle;
        /**
         * Null when the header layout has no android.R.id.text2 view. The empty text is then not
         * shown.
         */
        TextView sectionEmpty;
    }

    private final Context context;
    private final int headerLayoutRes;
    private final int headerTextViewId;
    private final Sectionizer<T> sectionizer;
    /** Items by section title, in section order. */
    private final Map<String, List<T>> sections = new LinkedHashMap<String, List<T>>();
    /** The rows: a String for a header row, a one-element holder for an item row. */
    private final List<Object> rows = new ArrayList<Object>();

    /**
     * @param context          the context the rows are inflated with
     * @param headerLayoutRes  layout of the header rows
     * @param headerTextViewId id of the header's title view in that layout
     * @param items            the first items; may be null
     * @param sectionizer      gives each item's section; null shows the items without sections
     */
    public SectionArrayAdapter(Context context, int headerLayoutRes, int headerTextViewId, List<T> items,
            Sectionizer<T> sectionizer) {
        this.context = context;
        this.headerLayoutRes = headerLayoutRes;
        this.headerTextViewId = headerTextViewId;
        this.sectionizer = sectionizer;
        if (items != null) {
            addAllItems(items);
        }
    }

    /**
     * @return the context given at construction
     */
    public Context getContext() {
        return context;
    }

    /**
     * Adds sections ahead of their items, so that a section without items still shows its header
     * with {@link #getEmptySectionText()}. Existing sections are kept where they are.
     */
    public void addSections(String[] titles) {
        for (String title : titles) {
            section(title);
        }
        rebuildRows();
    }

    /**
     * Adds the items, each to the end of its section.
     */
    public void addAllItems(Collection<T> items) {
        for (T item : items) {
            // Without a sectionizer every item goes to the "" section, which has no header row.
            section(sectionizer != null ? sectionizer.getSection(item) : "").add(item);
        }
        rebuildRows();
    }

    /**
     * Removes every section and item.
     */
    public void clear() {
        sections.clear();
        rebuildRows();
    }

    private List<T> section(String title) {
        // A null title is merged into the untitled section, so it never gets a header row.
        String key = title != null ? title : "";
        List<T> items = sections.get(key);
        if (items == null) {
            items = new ArrayList<T>();
            sections.put(key, items);
        }
        return items;
    }

    private void rebuildRows() {
        // The rows are rebuilt in full on every change, at a cost linear in the number of items.
        rows.clear();
        for (Map.Entry<String, List<T>> section : sections.entrySet()) {
            // An empty title adds items without a header, so positions skip no row for it.
            if (section.getKey().length() > 0) {
                rows.add(section.getKey());
            }
            for (T item : section.getValue()) {
                // Items are wrapped so that a String item is never taken for a header row by the
                // instanceof checks.
                rows.add(new Object[] {item});
            }
        }
        // Listeners are told only after rows match sections, so positions read during the refresh
        // are consistent.
        notifyDataSetChanged();
    }

    /** The section titles, in order. */
    List<String> getSectionTitles() {
        // This is a copy in section order; changing it does not change the adapter.
        return new ArrayList<String>(sections.keySet());
    }

    /** The items of the section at that index. */
    List<T> getSectionItems(int sectionIndex) {
        return sections.get(getSectionTitles().get(sectionIndex));
    }

    /** The row position of an item of a section. */
    int getItemPosition(int sectionIndex, int itemIndex) {
        int position = 0;
        List<String> titles = getSectionTitles();
        for (int i = 0; i < sectionIndex; i++) {
            // Each earlier section adds its header, if titled, plus its items. With "A" holding 2
            // items, "" holding 1 and "B" holding 3, item 1 of "B" is 3 + 1 + 1 + 1 = 6.
            position += (titles.get(i).length() > 0 ? 1 : 0) + sections.get(titles.get(i)).size();
        }
        return position + (titles.get(sectionIndex).length() > 0 ? 1 : 0) + itemIndex;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    /**
     * @return the item at that row, or null for a header row
     */
    @Override
    @SuppressWarnings("unchecked")
    public T getItem(int position) {
        Object row = rows.get(position);
        // Header rows return null, so callers must check before using the item.
        return row instanceof Object[] ? (T) ((Object[]) row)[0] : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever rows are rebuilt.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers use IGNORE_ITEM_VIEW_TYPE, so the list never hands a header view to an item row
        // or the reverse.
        return rows.get(position) instanceof String ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Header rows are disabled, so the list must ask isEnabled for each row.
        return false;
    }

    /**
     * Header rows cannot be selected.
     */
    @Override
    public boolean isEnabled(int position) {
        return !(rows.get(position) instanceof String);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object row = rows.get(position);
        if (row instanceof String) {
            String title = (String) row;
            // Every header row comes from a sections key, so the lookup is never null here.
            return getHeaderView(title, sections.get(title).isEmpty(), convertView, parent);
        }
        int viewType = getItemViewType(position);
        // A recycled view arrives only for the same item view type, so only new views are inflated
        // and given a holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(getItemResource(position), parent, false);
            createItemViewHolder(position, convertView);
        }
        // Binding runs for new and recycled views alike, so bindItemView must set every field.
        bindItemView(position, convertView, parent, viewType);
        return convertView;
    }

    /**
     * Builds or rebinds a section header view.
     */
    View getHeaderView(String title, boolean empty, View convertView, ViewGroup parent) {
        // Any view not carrying a header holder is replaced, since the expandable list can pass
        // other views here.
        if (convertView == null || !(convertView.getTag() instanceof SectionArrayAdapter.SectionHeaderViewHolder)) {
            convertView = LayoutInflater.from(context).inflate(headerLayoutRes, parent, false);
            createSectionHeaderViewHolder(convertView);
        }
        SectionHeaderViewHolder holder = (SectionHeaderViewHolder) convertView.getTag();
        holder.sectionTitle.setText(title);
        // Only sections added through addSections can be empty, since item sections always hold an
        // item.
        CharSequence emptyText = empty ? getEmptySectionText() : null;
        if (holder.sectionEmpty != null) {
            holder.sectionEmpty.setText(emptyText);
            // GONE rather than INVISIBLE, so a header without empty text takes no extra height.
            holder.sectionEmpty.setVisibility(emptyText != null ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }

    /**
     * Finds the header's views and sets the holder as the view's tag. Subclasses with more header
     * views override this with a holder subclass.
     */
    protected void createSectionHeaderViewHolder(View convertView) {
        SectionHeaderViewHolder holder = new SectionHeaderViewHolder();
        holder.sectionTitle = (TextView) convertView.findViewById(headerTextViewId);
        // findViewById returns null when the layout lacks this id, which the null check in
        // getHeaderView allows for.
        holder.sectionEmpty = (TextView) convertView.findViewById(android.R.id.text2);
        convertView.setTag(holder);
    }

    /**
     * @return the layout of the item row at that position
     */
    protected abstract int getItemResource(int position);

    /**
     * Finds the views of a newly inflated item row and keeps them as its tag.
     */
    protected abstract void createItemViewHolder(int position, View convertView);

    /**
     * Shows the item at that position in its row.
     */
    protected abstract void bindItemView(int position, View convertView, ViewGroup parent, int viewType);

    /**
     * @return the text shown under the header of a section without items, or null for none
     */
    protected abstract CharSequence getEmptySectionText();
}
