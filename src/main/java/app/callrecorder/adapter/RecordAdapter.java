/*
 * Feeds a RecyclerView a flat list that mixes date-header strings with Record rows, built by the
 * constructor or resetFilter, which walk records and insert each formatted date once before its
 * first record. Three lists are shared state: records is the full data set, items is what is shown
 * (headers plus records, or only matching records after filter), and selectedRecords is the
 * current selection. Binding reads items by position and picks the holder type by whether the
 * entry is a Record. Row taps go through the dispatch methods to the RecordListener, and updates
 * by path are written into all three lists so they stay in step.
 */
package app.callrecorder.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.TextAppearanceSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralroza.callrecorder.R;
import com.ralroza.callrecorder.model.Contact;
import com.ralroza.callrecorder.model.Record;
import com.ralroza.imageletter.MaterialLetterIcon;

import app.callrecorder.core.FavoriteDb;
import app.callrecorder.util.DurationFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter {
    public static final int[] AVATAR_COLORS = ContactAdapter.AVATAR_COLORS;
    private static final int VIEW_TYPE_RECORD = 0;
    private static final int VIEW_TYPE_CATEGORY = 1;
    /**
     * Entries are either String headers or Record instances; getItemViewType tells them apart with
     * instanceof, so any other type stored here would be bound as a header.
     */
    public ArrayList<Object> items = new ArrayList<>();
    public ArrayList<Record> records = new ArrayList<>();
    public ArrayList<Record> selectedRecords = new ArrayList<>();
    /**
     * Keyed by adapter position; a true entry makes the next bind of that row play the grow
     * animation once.
     */
    public SparseBooleanArray animateFlags = new SparseBooleanArray();
    public Context context;
    public RecordListener listener;
    public TextAppearanceSpan highlightSpan;
    /**
     * Null or empty means highlight marks nothing.
     */
    public String searchQuery;
    public boolean showContactName;

    /**
     * A header is added only the first time its text is seen, so records sharing a date sit under
     * one header only if they are adjacent in the given list; a null list leaves the adapter
     * empty.
     */
    public RecordAdapter(@NonNull Context context, List<Record> items, RecordListener listener) {
        this.context = context;
        if (items != null) {
            String header;
            for (Record r : items) {
                header = formatDateHeader(r);
                if (!this.items.contains(header)) {
                    this.items.add(header);
                }
                this.items.add(r);
                records.add(r);
            }
        }
        this.listener = listener;
    }

    /**
     * With an existing date header the record goes right below it, at the top of that group;
     * otherwise a new header and the record take positions 0 and 1, above every other row. records
     * gets it at the front either way.
     */
    public void addRecord(Record r) {
        String header = formatDateHeader(r);
        if (items.contains(header)) {
            int headerIndex = items.indexOf(header);
            items.add(headerIndex + 1, r);
            notifyItemInserted(headerIndex + 1);
        } else {
            items.add(0, r);
            // Inserted after the record so the header ends up at 0 and the record at 1.
            items.add(0, header);
            notifyItemRangeInserted(0, 2);
        }
        records.add(0, r);
    }

    public final void bindCategory(CategoryViewHolder holder, int position) {
        holder.categoryView.setText((String) getItem(position));
    }

    public final void bindRecord(RecordViewHolder holder, int position) {
        Record record = (Record) getItem(position);
        holder.favoriteMark.setVisibility(FavoriteDb.isFavorite(record) ? View.VISIBLE : View.GONE);
        String phone = "";
        String name = "";
        String photoUri = "";
        // Without a contact, name, number and photo stay empty, which leads to the "?" letter and
        // the unknown label below.
        if (record.getContact() != null) {
            phone = record.getContact().getNumber();
            name = record.getContact().getName();
            photoUri = record.getContact().getPhotoUri();
        }
        // Selected rows show the check image in place of the avatar.
        if (selectedRecords.contains(record)) {
            holder.avatarCheck.setVisibility(View.VISIBLE);
            holder.avatar.setVisibility(View.GONE);
        } else {
            holder.avatarCheck.setVisibility(View.GONE);
            holder.avatar.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(photoUri)) {
                holder.avatar.setText(TextUtils.isEmpty(name) ? "?" : name.substring(0, 1));
                // Colour index is the absolute timestamp modulo the palette size, so a record
                // keeps its colour across binds; with 8 colours, a timestamp of 1003 gives index
                // 3.
                holder.avatar.setShapeColor(AVATAR_COLORS[(int) (Math.abs(
                        record.getTimestamp()) % AVATAR_COLORS.length)]);
            } else {
                com.bumptech.glide.Glide.with(context).load(photoUri)
                        .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()).into(holder.avatar);
            }
        }
        // With showContactName set, the label joins name and number and goes through highlight so
        // search matches are marked; otherwise the name alone is preferred, then the number, then
        // the unknown label.
        if (showContactName) {
            if (TextUtils.isEmpty(name)) {
                if (TextUtils.isEmpty(phone)) {
                    holder.nameView.setText(R.string.unknown);
                } else {
                    holder.nameView.setText(highlight(phone));
                }
            } else {
                if (TextUtils.isEmpty(phone)) {
                    holder.nameView.setText(highlight(name));
                } else {
                    holder.nameView.setText(highlight(name + " - " + phone));
                }
            }
        } else {
            if (TextUtils.isEmpty(name)) {
                if (TextUtils.isEmpty(phone)) {
                    holder.nameView.setText(R.string.unknown);
                } else {
                    holder.nameView.setText(phone);
                }
            } else {
                holder.nameView.setText(name);
            }
        }
        holder.timeView.setText(SimpleDateFormat.getTimeInstance(DateFormat.SHORT)
                .format(record.getTimestamp()));
        // Listeners are rebuilt on every bind because holders are recycled and must point at the
        // record now at this position.
        holder.itemView.setOnClickListener(new RecordItemClickListener(this, record));
        holder.itemView.setOnLongClickListener(new RecordLongClickListener(this, record));
        holder.menuIcon.setOnClickListener(new RecordMenuClickListener(this, record));
        holder.avatarContainer.setOnClickListener(new RecordAvatarClickListener(this, record));
        holder.durationView.setText(DurationFormatter.formatDuration(record.getDuration()));
        // The flag is cleared right after starting so a later rebind of this position does not
        // replay the animation.
        if (animateFlags.get(position)) {
            holder.avatarContainer.startAnimation(AnimationUtils.loadAnimation(context, R.anim.grow_from_middle));
            animateFlags.put(position, false);
        }
    }

    /**
     * Replaces the shown rows with the records whose contact name or number contains the keyword,
     * ignoring case, and the result has no date headers. A null or empty keyword leaves the list
     * empty rather than full; resetFilter restores everything. searchQuery is kept for highlight.
     */
    public void filter(String keyword) {
        searchQuery = keyword;
        items.clear();
        if (!TextUtils.isEmpty(keyword)) {
            for (Record record : records) {
                // records without a contact have neither name nor number to match
                Contact contact = record.getContact();
                String name = contact != null ? contact.getName() : null;
                String phone = contact != null ? contact.getNumber() : null;
                if ((!TextUtils.isEmpty(name) && name.toUpperCase().contains(keyword.toUpperCase())) ||
                        (!TextUtils.isEmpty(phone) && phone.toUpperCase().contains(keyword.toUpperCase()))) {
                    items.add(record);
                } else {
                    items.remove(record);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The returned text is the grouping key: the constructor, addRecord and resetFilter compare
     * these strings to decide whether a header already exists. Dates in the current year get
     * weekday and date without year; other years use the plain date format.
     */
    public final String formatDateHeader(Record record) {
        long timeInMillis = record.getTimestamp();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        boolean sameYear = calendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        int flags = sameYear ?
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_NO_YEAR
                        | DateUtils.FORMAT_SHOW_DATE :
                DateUtils.FORMAT_SHOW_DATE;
        return DateUtils.formatDateTime(context, timeInMillis, flags);
    }

    /**
     * Built lazily once and then reused: bold style, text size left unchanged by -1, and a colour
     * list whose single empty state set matches every view state.
     */
    public final TextAppearanceSpan getHighlightSpan() {
        if (highlightSpan == null) {
            ColorStateList colorStateList = new ColorStateList(new int[][]{new int[]{}},
                    new int[]{ContextCompat.getColor(context, R.color.colorSecondary)});
            highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, colorStateList, null);
        }
        return highlightSpan;
    }

    public ArrayList<Record> getSelectedRecords() {
        return selectedRecords;
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a Record maps to the category type and is bound as a header.
        return getItem(position) instanceof Record ? VIEW_TYPE_RECORD : VIEW_TYPE_CATEGORY;
    }

    /**
     * Marks only the last case-insensitive occurrence of searchQuery: for text "Ann - Anna" and
     * query "an", the match starts at 6 and the span covers 6 to 8. Null text becomes an empty
     * Spannable.
     */
    public final Spannable highlight(String text) {
        text = TextUtils.isEmpty(text) ? "" : text;
        Spannable s = new SpannableString(text);
        if (!TextUtils.isEmpty(searchQuery) && !TextUtils.isEmpty(text)) {
            int startPos = text.toUpperCase().lastIndexOf(searchQuery.toUpperCase());
            if (startPos != -1) {
                int endPos = startPos + searchQuery.length();
                s.setSpan(getHighlightSpan(), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return s;
    }

    public boolean isCategory(int position) {
        return getItemViewType(position) == VIEW_TYPE_CATEGORY;
    }

    /**
     * True when nothing is shown or every shown row is a header.
     */
    public boolean hasNoRecords() {
        int count = getItemCount();
        if (count == 0) {
            return true;
        }
        for (int i = 0; i < count; i++) {
            if (isRecord(i)) {
                return false;
            }
        }
        return true;
    }

    public boolean isRecord(int position) {
        return getItemViewType(position) == VIEW_TYPE_RECORD;
    }

    public void dispatchItemClick(Record record, View v) {
        if (listener != null) {
            listener.onItemClick(v, record);
        }
    }

    /**
     * Returns false when no listener is set, so the view does not consume the long press.
     */
    public boolean dispatchItemLongClick(Record record, View v) {
        return listener != null && listener.onItemLongClick(v, record);
    }

    public void dispatchItemMenuClick(Record record, View v) {
        if (listener != null) {
            listener.onItemMenuClick(v, record);
        }
    }

    /**
     * Avatar taps are sent to the listener's long-click callback, and its return value is dropped.
     */
    public void dispatchAvatarClick(Record record, View v) {
        if (listener != null) {
            listener.onItemLongClick(v, record);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (isRecord(position)) {
            bindRecord((RecordViewHolder) holder, position);
        } else {
            bindCategory((CategoryViewHolder) holder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup group, int type) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return type == VIEW_TYPE_RECORD ?
                new RecordViewHolder(inflater.inflate(R.layout.item_recording, group, false)) :
                new CategoryViewHolder(inflater.inflate(R.layout.item_recording_category,
                        group, false));
    }

    /**
     * Matches by path rather than equals and writes the new instance into items, records and
     * selectedRecords so all three hold the same object; only shown rows are notified, and the row
     * keeps its place even if the new record's date differs.
     */
    public void updateRecord(Record r) {
        for (int i = 0; i < getItemCount(); i++) {
            if ((getItem(i) instanceof Record)
                    && r.getPath().equals(((Record) getItem(i)).getPath())) {
                items.set(i, r);
                notifyItemChanged(i);
            }
        }
        for (int i = 0; i < records.size(); i++) {
            if (r.getPath().equals(records.get(i).getPath())) {
                records.set(i, r);
            }
        }
        for (int i = 0; i < selectedRecords.size(); i++) {
            if (r.getPath().equals(selectedRecords.get(i).getPath())) {
                selectedRecords.set(i, r);
            }
        }
    }

    /**
     * Rebuilds the full grouped list from records the same way the constructor does and turns off
     * search highlighting.
     */
    public void resetFilter() {
        String header;
        searchQuery = null;
        items.clear();
        for (Record record : records) {
            header = formatDateHeader(record);
            if (!items.contains(header)) {
                items.add(header);
            }
            items.add(record);
        }
        notifyDataSetChanged();
    }

    /**
     * Scans items from the end and stops at the first equal record. When that record is the only
     * one in its date group, with a header on each side or as the last row under a header, the
     * header goes too; for [H1, R1, H2, R2], removing R2 at 3 drops rows 3 and 2 and notifies two
     * rows from 2. records loses the entry even when it is not shown.
     */
    public void removeRecord(Record r) {
        records.remove(r);
        for (int i = getItemCount() - 1; i >= 0; i--) {
            try {
                if (isRecord(i) && getItem(i).equals(r)) {
                    if ((i < getItemCount() - 1 && isCategory(i + 1)) && isCategory(i - 1)
                            || (i == getItemCount() - 1 && i > 0 && isCategory(i - 1))
                    ) {
                        // Index i is removed first so i - 1 still points at the header.
                        items.remove(i);
                        items.remove(i - 1);
                        notifyItemRangeRemoved(i - 1, 2);
                    } else {
                        items.remove(i);
                        notifyItemRemoved(i);
                    }
                    break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void setShowContactName(boolean showName) {
        this.showContactName = showName;
    }

    /**
     * The position is looked up in items, and the flag makes bindRecord animate the avatar swap
     * when this row is rebound.
     */
    public void setSelected(Record record, boolean selected) {
        int pos = items.indexOf(record);
        if (selected) {
            selectedRecords.add(record);
        } else {
            selectedRecords.remove(record);
        }
        animateFlags.put(pos, true);
        notifyItemChanged(pos);
    }

    /**
     * Flags are set only for rows whose selection state will change, so only those animate. The
     * selection is then cleared and refilled from the shown records alone, so records hidden by a
     * filter end up unselected.
     */
    public void setAllSelected(boolean selected) {
        for (int i = 0; i < getItemCount(); i++) {
            animateFlags.put(i,
                    (selectedRecords.contains(getItem(i)) && !selected)
                            || (!selectedRecords.contains(getItem(i)) && selected)
            );
        }
        selectedRecords.clear();
        if (selected) {
            for (int i = 0; i < getItemCount(); i++) {
                if (isRecord(i)) {
                    selectedRecords.add((Record) getItem(i));
                }
            }
        }
        notifyDataSetChanged();
    }

    public void toggleSelected(Record record) {
        if (!selectedRecords.contains(record)) {
            setSelected(record, true);
        } else {
            setSelected(record, false);
        }
    }

    /**
     * Like updateRecord, but the record is matched by the given path.
     */
    public void replaceRecordByPath(String path, Record record) {
        // Matching on the old path lets the replacement carry a different path, which updateRecord
        // cannot match.
        for (int i = 0; i < getItemCount(); i++) {
            if ((getItem(i) instanceof Record)
                    && path.equals(((Record) getItem(i)).getPath())) {
                items.set(i, record);
                notifyItemChanged(i);
            }
        }
        for (int i = 0; i < records.size(); i++) {
            if (path.equals(records.get(i).getPath())) {
                records.set(i, record);
            }
        }
        for (int i = 0; i < selectedRecords.size(); i++) {
            if (path.equals(selectedRecords.get(i).getPath())) {
                selectedRecords.set(i, record);
            }
        }
    }

    /**
     * Works on the shown rows, as setAllSelected does: selects them all unless every shown record
     * is already selected, in which case it clears the selection.
     */
    public void toggleSelectAll() {
        // With no shown records this stays true, so setAllSelected(false) clears the selection.
        boolean allShownSelected = true;
        for (Object item : items) {
            if (item instanceof Record && !selectedRecords.contains(item)) allShownSelected = false;
        }
        setAllSelected(!allShownSelected);
    }

    /**
     * onItemLongClick returns whether the press was consumed, and dispatchItemLongClick hands that
     * back to the view.
     */
    public interface RecordListener {
        void onItemClick(View v, Record record);

        boolean onItemLongClick(View v, Record record);

        void onItemMenuClick(View v, Record record);
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView categoryView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            categoryView = itemView.findViewById(R.id.item_category);
        }
    }

    public static class RecordViewHolder extends RecyclerView.ViewHolder {
        public View favoriteMark;
        public FrameLayout avatarContainer;
        public MaterialLetterIcon avatar;
        public ImageView avatarCheck;
        public TextView nameView;
        public TextView timeView;
        public ImageView menuIcon;
        public TextView durationView;

        public RecordViewHolder(View itemView) {
            super(itemView);
            favoriteMark = itemView.findViewById(R.id.favorite_mark);
            avatarContainer = itemView.findViewById(R.id.avatar_container);
            avatar = itemView.findViewById(R.id.contact_avatar);
            avatarCheck = itemView.findViewById(R.id.avatar_check);
            nameView = itemView.findViewById(R.id.record_name);
            timeView = itemView.findViewById(R.id.record_time);
            menuIcon = itemView.findViewById(R.id.menu_icon);
            durationView = itemView.findViewById(R.id.record_duration);
        }
    }
}
