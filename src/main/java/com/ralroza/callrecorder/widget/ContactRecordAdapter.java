/*
 * A RecyclerView adapter that lists contacts, each with a switch showing whether its normalized
 * phone number is in a selection list. It keeps two collections: allContacts, the full set from
 * setContacts, and sortedContacts, the displayed subset whose order comes from
 * ContactSortedCallback. filter and resetFilter rebuild that subset from the full set in one
 * batched update. Selection is held as normalized numbers, so binding and select-all must
 * normalize the same way for the switches to match. The current search text is kept so bound rows
 * can bold and colour the matched part.
 */
package com.ralroza.callrecorder.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralroza.callrecorder.R;
import com.ralroza.callrecorder.util.PhoneUtils;
import com.ralroza.callrecorder.util.Settings;
import com.ralroza.callrecorder.model.Contact;
import com.github.akashandroid90.imageletter.MaterialLetterIcon;

import java.util.ArrayList;
import java.util.List;

public class ContactRecordAdapter extends RecyclerView.Adapter<ContactRecordAdapter.ContactRecordViewHolder> {
    /**
     * Fallback avatar colour ints; a contact without a photo picks one from its hash.
     */
    private static final int[] AVATAR_COLORS = new int[]{
            -769226, -1499549, -6543440, -10011977,
            -12627531, -14575885, -16537100, -16728876,
            -16738680, -11751600, -7617718, -3285959,
            -5317, -16121, -26624, -43230,
            -8825528, -6381922, -10453621};

    /**
     * getSelectedNumbers returns this same list object, not a copy, so later changes made here
     * show through that reference.
     */
    List<String> selectedNumbers;
    private List<Contact> allContacts;
    private SortedList<Contact> sortedContacts;
    private Context context;
    /**
     * Null or empty means no highlight; set by filter and cleared by resetFilter.
     */
    private String searchQuery;

    public ContactRecordAdapter(@NonNull Context context) {
        this.sortedContacts = new SortedList<>(Contact.class, new ContactSortedCallback(this));
        this.allContacts = new ArrayList<>();
        this.selectedNumbers = new ArrayList<>();
        this.context = context;
    }

    public void setSelectedNumbers(List<String> selectedNumbers) {
        // Refills the existing list instead of replacing it, so references already returned by
        // getSelectedNumbers stay current; a null argument makes addAll throw.
        this.selectedNumbers.clear();
        this.selectedNumbers.addAll(selectedNumbers);
        notifyDataSetChanged();
    }

    public void resetFilter() {
        this.searchQuery = null;
        // Batching makes the clear and the re-add reach the sorted list's callback as one batch
        // rather than item by item.
        sortedContacts.beginBatchedUpdates();
        sortedContacts.clear();
        sortedContacts.addAll(allContacts);
        sortedContacts.endBatchedUpdates();
    }

    public void toggleSelectAll() {
        // Selects all when fewer numbers are selected than there are contacts; otherwise clears.
        // Only sizes are compared, so duplicates or unknown numbers still count. Numbers are stored
        // normalized, as the bind and the row clicks use them.
        boolean selectAll = selectedNumbers.size() < allContacts.size();
        // Cleared in both branches; for example, with 5 contacts and 5 selected numbers selectAll
        // is false and the list ends empty, while with 4 selected it is refilled with all 5.
        selectedNumbers.clear();
        if (selectAll) {
            for (Contact contact : allContacts) {
                selectedNumbers.add(PhoneUtils.normalize(context, contact.getPhoneNumber()));
            }
        }

        notifyDataSetChanged();
    }

    /**
     * The position indexes the displayed, filtered and sorted list, not allContacts.
     */
    public Contact getItem(int position) {
        return sortedContacts.get(position);
    }

    @Override
    public int getItemCount() {
        return sortedContacts.size();
    }

    /**
     * Shows the whole new set without applying the current searchQuery, which stays set, so rows
     * may still highlight it.
     */
    public void setContacts(@NonNull List<Contact> contacts) {
        allContacts.clear();
        allContacts.addAll(contacts);

        sortedContacts.beginBatchedUpdates();
        sortedContacts.clear();
        sortedContacts.addAll(contacts);
        sortedContacts.endBatchedUpdates();
    }

    @NonNull
    @Override
    public ContactRecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View contactView = LayoutInflater
                .from(context)
                .inflate(R.layout.item_contact_record, parent, false);
        return new ContactRecordViewHolder(contactView);
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    private Spannable highlightMatch(String string) {
        Spannable spannableString = new SpannableString(TextUtils.isEmpty(string) ? "" : string);
        if (TextUtils.isEmpty(searchQuery)) return spannableString;

        // Find query match
        int start = string.toUpperCase().lastIndexOf(searchQuery.toUpperCase());
        if (start != -1) {
            // A single empty state set makes the accent colour apply in every view state.
            ColorStateList textColor = new ColorStateList(
                    new int[][]{new int[]{}},
                    new int[]{ContextCompat.getColor(context, R.color.colorAccent)}
            );
            // A null family and size -1 keep the text's own font and size, so only bold and colour
            // change.
            TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, textColor, null);

            try {
                spannableString.setSpan(highlightSpan, start, start + searchQuery.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        return spannableString;
    }

    @Override
    public void onBindViewHolder(@NonNull final ContactRecordViewHolder holder, int position) {
        final Contact contact = getItem(position);
        String contactPhone = contact.getPhoneNumber();
        // The normalized number is the selection key, used for the switch state and passed to the
        // row's click listener.
        String contactUid = PhoneUtils.normalize(context, contactPhone);
        String contactName = contact.getName();
        String contactPhotoUri = contact.getPhotoUri();

        if (TextUtils.isEmpty(contactPhotoUri)) {
            // Without a photo, the avatar shows the name's first character, or "?" when the name
            // is empty or equals the unknown-contact string.
            holder.contactAvatar.setText(
                    TextUtils.isEmpty(contactName) || contactName.equals(context.getString(R.string.unknown))
                            ? "?"
                            : contactName.substring(0, 1)
            );
            // The same hash always gives the same colour; for example, a hash of -40 gives 40 % 19
            // = 2.
            holder.contactAvatar.setShapeColor(AVATAR_COLORS[Math.abs(contact.hashCode()) % AVATAR_COLORS.length]);
        } else {
            Glide.with(context).load(contactPhotoUri).apply(RequestOptions.circleCropTransform()).into(holder.contactAvatar);
        }

        // Set on every bind, because holders are recycled and may still show another contact's
        // state.
        holder.contactCheck.setChecked(selectedNumbers.contains(contactUid));

        // Display text
        holder.contactName.setText(highlightMatch(contactName));
        holder.contactPhone.setText(highlightMatch(contactPhone));

        // Item click
        holder.itemView.setOnClickListener(
                new ContactItemClickListener(this, contactUid, holder)
        );
    }

    public List<String> getSelectedNumbers() {
        return selectedNumbers;
    }

    /**
     * Empty or null text leaves the displayed list empty rather than showing everyone; resetFilter
     * restores the full list. Name and number match as case-insensitive substrings, so "55"
     * matches "+1 555 0100".
     */
    public void filter(String text) {
        this.searchQuery = text;
        sortedContacts.beginBatchedUpdates();
        sortedContacts.clear();
        if (!TextUtils.isEmpty(text)) {
            for (Contact contact : allContacts) {
                if (contact.getName().toUpperCase().contains(text.toUpperCase()) ||
                        contact.getPhoneNumber().toUpperCase().contains(text.toUpperCase())) {
                    sortedContacts.add(contact);
                }
            }
        }
        sortedContacts.endBatchedUpdates();
    }

    class ContactRecordViewHolder extends RecyclerView.ViewHolder {
        MaterialLetterIcon contactAvatar;
        SwitchCompat contactCheck;
        TextView contactName;
        TextView contactPhone;
        View itemDivider;

        ContactRecordViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
            // The divider setting is read only when a holder is created, so after a change,
            // recycled holders keep their old divider until new ones are made.
            if (Settings.get(Settings.SettingKey.DIVIDER_MODE, Settings.SettingValue.DIVIDER_DEFAULT)
                    .equals(Settings.SettingValue.DIVIDER_HIDDEN))
                itemDivider.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
