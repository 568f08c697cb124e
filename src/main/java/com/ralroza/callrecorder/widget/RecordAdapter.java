/*
 * Backs a RecyclerView of call recordings grouped under date headers. One items list mixes String
 * headers and Record rows, and each row binds contact text, a photo or letter avatar, time,
 * duration and click callbacks to an OnRecordActionListener. The full unfiltered list lives
 * separately in records, so filter can replace items with matching rows only and clearFilter can
 * rebuild the grouped list from it. Selection is a list of Records, and pendingAnimations flags
 * positions whose avatar should play a grow animation on their next bind after a selection change.
 */
package com.ralroza.callrecorder.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralroza.callrecorder.R;
import com.ralroza.callrecorder.model.Record;
import com.ralroza.callrecorder.util.AppPreferences;
import com.github.akashandroid90.imageletter.MaterialLetterIcon;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter {
  /**
   * Display list: String date headers, each followed by the Records dated that day. View type 0 is
   * a Record and 1 is anything else.
   */
  private ArrayList<Object> items = new ArrayList<>();
  /**
   * Every record the adapter holds, with addRecord putting new ones first. It is independent of
   * filtering; filter and clearFilter rebuild items from it.
   */
  private ArrayList<Record> records = new ArrayList<>();
  private ArrayList<Record> selectedRecords = new ArrayList<>();
  /**
   * Maps a position to a flag. A true entry makes the next bind at that position animate the
   * avatar, and the flag is then reset to false. Keys are positions, not records.
   */
  private SparseBooleanArray pendingAnimations = new SparseBooleanArray();
  private OnRecordActionListener listener;
  /**
   * Current filter text read by highlightText; null after clearFilter.
   */
  private String searchQuery;
  private Context context;
  private TextAppearanceSpan highlightSpan;
  /**
   * When true, rows show a highlighted name plus number. It is read only during bind, so changing
   * it shows on rows only when they are rebound.
   */
  private boolean showContactName;
  /**
   * Nineteen opaque colors for letter avatars. The color is picked from the record time, so a row
   * keeps the same color across rebinds.
   */
  private static final int[] AVATAR_COLORS = new int[]{
      0xfff44336, 0xffe91e63, 0xff9c27b0, 0xff673ab7,
      0xff3f51b5, 0xff2196f3, 0xff03a9f4, 0xff00bcd4,
      0xff009688, 0xff4caf50, 0xff8bc34a, 0xffcddc39,
      0xffffeb3b, 0xffffc107, 0xffff9800, 0xffff5722,
      0xff795548, 0xff9e9e9e, 0xff607d8b
  };

  /**
   * Appends a header the first time its date string appears, then the record. Records sharing a
   * date land under one header only when they are adjacent in the input, because the check runs
   * against all of items, not just the last header.
   */
  public RecordAdapter(@NonNull Context context, @NonNull List<Record> records,
                       OnRecordActionListener listener) {
    this.context = context;
    for (Record record : records) {
      final String dateHeader = formatDateHeader(record);
      if (!this.items.contains(dateHeader))
        this.items.add(dateHeader);
      this.items.add(record);
      this.records.add(record);
    }
    this.listener = listener;
  }

  /**
   * Day label used both as header text and as the grouping key. Same-year records use weekday, day
   * and month; other years drop the weekday and add the year, so equal strings mean the same day.
   */
  private String formatDateHeader(Record record) {
    final long recordDate = record.getTime();
    final Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(recordDate);
    final int recordYear = calendar.get(Calendar.YEAR);
    final int nowYear = Calendar.getInstance().get(Calendar.YEAR);
    return com.ralroza.util.DateTimeUtils.formatDate(nowYear == recordYear ? "EEEE, dd MMMM" : "dd MMMM yyyy",
        recordDate);
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(context);
    if (viewType == 0)
      return new RecordViewHolder(inflater.inflate(R.layout.item_recording, parent, false));
    return new CategoryViewHolder(inflater
        .inflate(R.layout.adapter_recording_category, parent, false));
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, int position) {
    if (isRecordAt(position))
      bindRecordViewHolder((RecordViewHolder) vh, position);
    else
      bindCategoryViewHolder((CategoryViewHolder) vh, position);
  }

  private void bindCategoryViewHolder(CategoryViewHolder holder, int position) {
    holder.category.setText((String) getItem(position));
  }

  /**
   * Without a contact the row falls back to an empty number, the localized unknown name and no
   * photo. The letter avatar then shows "?" and the name line shows the empty number.
   */
  private void bindRecordViewHolder(RecordViewHolder holder, int position) {
    final Record record = (Record) getItem(position);
    String contactNumber = "";
    String contactName = context.getString(R.string.unknown);
    String contactImageUri = "";
    if (record.getContact() != null) {
      contactNumber = record.getContact().getNumber();
      contactName = record.getContact().getName();
      contactImageUri = record.getContact().getPhotoUri();
    }

    // A selected row swaps the avatar for the check mark; the photo or letter is refreshed only
    // when the row is not selected.
    if (selectedRecords.contains(record)) {
      holder.avatarCheck.setVisibility(View.VISIBLE);
      holder.contactAvatar.setVisibility(View.GONE);
    } else {
      holder.avatarCheck.setVisibility(View.GONE);
      holder.contactAvatar.setVisibility(View.VISIBLE);
      if (TextUtils.isEmpty(contactImageUri)) {
        // Example: a time of 1000 gives 1000 % 19 = 12, so the row uses AVATAR_COLORS[12].
        int index = (int) (Math.abs(record.getTime()) % AVATAR_COLORS.length);
        // The letter is the first character of the name, or "?" when the name is empty or the
        // unknown placeholder.
        holder.contactAvatar.setText(TextUtils.isEmpty(contactName) ||
            contactName.equals(context.getString(R.string.unknown)) ? "?" : contactName.substring(0, 1));
        holder.contactAvatar.setShapeColor(AVATAR_COLORS[index]);
      } else {
        Glide.with(context).load(contactImageUri).
            apply(RequestOptions.circleCropTransform()).into(holder.contactAvatar);
      }
    }

    // With showContactName, known contacts read "Name - number" and unknown ones only the number,
    // both passed through highlightText. Otherwise the row shows the plain name, or the number
    // when the name is unknown, without highlighting.
    if (showContactName) {
      if (!TextUtils.isEmpty(contactName) && !contactName.equals(context.getString(R.string.unknown)))
        holder.recordName.setText(highlightText(contactName + " - " + contactNumber));
      else
        holder.recordName.setText(highlightText(contactNumber));
    } else {
      holder.recordName.setText(!TextUtils.isEmpty(contactName) && !contactName.equals(context.getString(R.string.unknown)) ?
          contactName : contactNumber);
    }

    // Clock time only, in the device's short format; the day comes from the header above.
    holder.recordTime.setText(SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT).format(record.getTime()));

    View.OnClickListener onViewClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null)
          listener.onRecordClick(v, record);
      }
    };

    // Returning the listener's answer lets it decide whether the long press is consumed; with no
    // listener the press is not consumed.
    View.OnLongClickListener onViewLongClickListener = new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return listener != null && listener.onRecordLongClick(v, record);
      }
    };

    holder.itemView.setOnClickListener(onViewClickListener);
    holder.itemView.setOnLongClickListener(onViewLongClickListener);

    holder.menuIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null)
          listener.onMenuClick(v, record);
      }
    });

    // Tapping the avatar makes the same onRecordLongClick call as a long press, and its return
    // value is ignored.
    holder.avatarContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null)
          listener.onRecordLongClick(v, record);
      }
    });

    holder.recordDuration.setText(com.ralroza.util.DateTimeUtils.formatDuration(record.getDuration()));

    runEnterAnimation(holder.avatarContainer, position);
  }

  /**
   * Plays grow_from_middle on the avatar container once per flagged position, then clears the flag
   * so later rebinds from scrolling do not replay it.
   */
  private void runEnterAnimation(View view, int position) {
    if (pendingAnimations.get(position)) {
      Animation animation = AnimationUtils.loadAnimation(context, R.anim.grow_from_middle);
      view.startAnimation(animation);
      pendingAnimations.put(position, false);
    }
  }

  @Override
  public int getItemViewType(int position) {
    if (getItem(position) instanceof Record)
      return 0;
    return 1;
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  public Object getItem(int position) {
    return items.get(position);
  }

  /**
   * True when items holds no Record, so a list of headers alone, or a filter with no match, counts
   * as empty.
   */
  public boolean isEmpty() {
    int size = getItemCount();
    if (size == 0) return true;
    for (int i = 0; i < size; i++) {
      if (isRecordAt(i))
        return false;
    }
    return true;
  }

  public boolean isCategoryAt(int position) {
    return getItemViewType(position) == 1;
  }

  public boolean isRecordAt(int position) {
    return getItemViewType(position) == 0;
  }

  /**
   * A new record goes right after its day's existing header. Otherwise the record and then a fresh
   * header are inserted at position 0, which leaves the header at 0 above the record at 1. The
   * record is also put first in records, which clearFilter later walks.
   */
  public void addRecord(Record record) {
    final String dateHeader = formatDateHeader(record);
    if (items.contains(dateHeader)) {
      final int index = items.indexOf(dateHeader) + 1;
      this.items.add(index, record);
      notifyItemInserted(index);
    } else {
      this.items.add(0, record);
      this.items.add(0, dateHeader);
      notifyItemRangeInserted(0, 2);
    }
    this.records.add(0, record);
  }

  /**
   * Scans from the end and removes only the first matching Record found. Example: items [H1, R1,
   * H2, R2]; removing R2 at index 3 meets the last-item rule, so positions 3 and 2 go and range
   * (2, 2) is notified.
   */
  public void removeRecord(Record record) {
    // records loses the entry even when the row is not currently shown, for example when it is
    // filtered out.
    this.records.remove(record);
    for (int i = getItemCount() - 1; i >= 0; i--) {
      try {
        if (isRecordAt(i) && getItem(i).equals(record)) {
          // The date header goes too when this was the only record under it
          if ((i < getItemCount() - 1 && isCategoryAt(i + 1) && isCategoryAt(i - 1)) ||
              (i == getItemCount() - 1 && i > 0 && isCategoryAt(i - 1))) {
            // The record goes first, then the header at i - 1, so the second removal index is
            // still valid.
            this.items.remove(i);
            this.items.remove(i - 1);
            notifyItemRangeRemoved(i - 1, 2);
          } else {
            this.items.remove(i);
            notifyItemRemoved(i);
          }
          break;
        }
      } catch (Exception e) {
        // Any exception, such as a lookup out of range, is printed and the scan moves on to the
        // next lower position.
        e.printStackTrace();
      }
    }
  }

  /**
   * The index comes from items, so a record hidden by the filter yields -1. Calling with true
   * twice adds the record twice; toggleSelection avoids this by checking first. The position is
   * flagged for the avatar animation and rebound to show or hide the check mark.
   */
  public void setSelected(Record record, boolean selected) {
    final int selectedIndex = items.indexOf(record);
    if (selected)
      this.selectedRecords.add(record);
    else
      this.selectedRecords.remove(record);
    pendingAnimations.put(selectedIndex, true);
    notifyItemChanged(selectedIndex);
  }

  public void toggleSelection(Record record) {
    if (!selectedRecords.contains(record))
      setSelected(record, true);
    else
      setSelected(record, false);
  }

  public void toggleSelectAll() {
    // Selects every shown record unless each is already selected, in which case it clears the
    // selection.
    boolean v = false;
    for (Object item : items) {
      if (item instanceof Record && !selectedRecords.contains(item)) v = true;
    }
    setAllSelected(v);
  }

  /**
   * Flags each position whose state flips (currently selected XOR the new state). It then rebuilds
   * selectedRecords from the Records now in items, so filtered-out records are never selected and
   * earlier selections outside the view are dropped.
   */
  public void setAllSelected(boolean selected) {
    for (int i = 0; i < getItemCount(); i++) {
      pendingAnimations.put(i,
          (selectedRecords.contains(getItem(i)) && !selected) ||
              (!selectedRecords.contains(getItem(i)) && selected));
    }
    selectedRecords.clear();
    if (selected)
      for (int i = 0; i < getItemCount(); i++) {
        if (isRecordAt(i)) {
          selectedRecords.add((Record) getItem(i));
        }
      }
    notifyDataSetChanged();
  }

  /**
   * Returns the adapter's own list, so changes made by the caller alter the selection directly.
   */
  public ArrayList<Record> getSelectedRecords() {
    return selectedRecords;
  }

  /**
   * Matches case-insensitively by upper-casing both strings and highlights the last occurrence.
   * Example: "Ann - 555" with query "5" is spanned from index 8 to 9.
   */
  private Spannable highlightText(String input) {
    final Spannable spannable = new SpannableString(TextUtils.isEmpty(input) ? "" : input);
    if (TextUtils.isEmpty(searchQuery) || TextUtils.isEmpty(input))
      return spannable;
    final String query = searchQuery.toUpperCase();
    final String srcText = input.toUpperCase();
    final int startPos = srcText.lastIndexOf(query);
    if (startPos == -1) return spannable;
    final int endPost = startPos + searchQuery.length();
    spannable.setSpan(getHighlightSpan(), startPos, endPost,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    return spannable;
  }

  /**
   * Created once and reused: bold text in the accent color, with size -1 keeping the text's own
   * size. The single empty state set in the ColorStateList matches every view state.
   */
  private TextAppearanceSpan getHighlightSpan() {
    if (highlightSpan == null) {
      ColorStateList colors = new ColorStateList(new int[][]{{}},
          new int[]{ContextCompat.getColor(context, R.color.colorAccent)});
      highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, colors, null);
    }
    return highlightSpan;
  }

  /**
   * Replaces items with only the records whose name or number contains the text, ignoring case,
   * and adds no date headers. A name that is missing or equal to the unknown placeholder falls
   * back to the number. An empty or null text leaves items empty; clearFilter is what rebuilds the
   * full grouped list.
   */
  public void filter(String text) {
    searchQuery = text;
    items.clear();
    if (!TextUtils.isEmpty(text)) {
      for (Record record : records) {
        String name, number;
        name = record.getContact() != null ? record.getContact().getName() : null;
        number = record.getContact() != null ? record.getContact().getNumber() : null;
        if (name == null || name.equals(context.getString(R.string.unknown)))
          name = number;
        if (String.valueOf(name).toUpperCase().contains(text.toUpperCase()) ||
            String.valueOf(number).toUpperCase().contains(text.toUpperCase())) {
          items.add(record);
        } else {
          items.remove(record);
        }
      }
    }
    notifyDataSetChanged();
  }

  /**
   * Rebuilds the grouped list from records using the constructor's first-occurrence header rule,
   * and drops the search highlight.
   */
  public void clearFilter() {
    this.searchQuery = null;
    items.clear();
    for (Record record : records) {
      final String dateHeader = formatDateHeader(record);
      if (!this.items.contains(dateHeader))
        this.items.add(dateHeader);
      this.items.add(record);
    }
    notifyDataSetChanged();
  }

  public void setShowContactName(boolean showContactName) {
    this.showContactName = showContactName;
  }

  /**
   * Each method is called from a row's click listeners on the main thread, with the touched view
   * and that row's Record.
   */
  public interface OnRecordActionListener {
    void onRecordClick(View view, Record record);

    void onMenuClick(View view, Record record);

    boolean onRecordLongClick(View view, Record record);
  }

  class RecordViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.avatar_container)
    FrameLayout avatarContainer;
    @BindView(R.id.contact_avatar)
    MaterialLetterIcon contactAvatar;
    @BindView(R.id.avatar_check)
    ImageView avatarCheck;
    @BindView(R.id.record_name)
    TextView recordName;
    @BindView(R.id.record_time)
    TextView recordTime;
    @BindView(R.id.menu_icon)
    ImageView menuIcon;
    @BindView(R.id.record_duration)
    TextView recordDuration;
    @BindView(R.id.item_divider)
    View divider;

    /**
     * ButterKnife.bind fills the fields above from the row. The borderless item style is read once
     * here, so a changed preference affects only holders created afterwards.
     */
    RecordViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      if (AppPreferences.get(AppPreferences.Key.ITEM_STYLE, AppPreferences.Value.ITEM_STYLE_DEFAULT)
          .equals(AppPreferences.Value.ITEM_STYLE_BORDERLESS)) {
        divider.setBackgroundColor(Color.TRANSPARENT);
      }
    }
  }

  class CategoryViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.item_category)
    TextView category;
    @BindView(R.id.item_divider)
    View divider;

    /**
     * Uses the same divider rule as recording rows, so headers and rows follow one item style.
     */
    CategoryViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      if (AppPreferences.get(AppPreferences.Key.ITEM_STYLE, AppPreferences.Value.ITEM_STYLE_DEFAULT)
          .equals(AppPreferences.Value.ITEM_STYLE_BORDERLESS)) {
        divider.setBackgroundColor(Color.TRANSPARENT);
      }
    }
  }
}
