/*
 * Backs a searchable, selectable contact list in a RecyclerView. setContacts stores the full list
 * and shows it, while filter and clearSearch rebuild the shown SortedList from that stored list.
 * The SortedList callback turns each change into RecyclerView notifications. Binding fills the
 * avatar, name and number, marks the current query, and sets the switch from the shared selection
 * list. A row tap goes through ContactToggleListener to toggleSelection, while setSelectedNumbers
 * and toggleSelectAll rewrite the whole selection and refresh every row.
 */
package app.callrecorder.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.telephony.PhoneNumberUtils;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import com.ralroza.callrecorder.R;
import com.ralroza.callrecorder.model.Contact;
import com.ralroza.imageletter.MaterialLetterIcon;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows contacts sorted by name. allContacts keeps the full list for searching, and
 * selectedNumbers holds the numbers whose row switch is on.
 */
public class ContactRecordAdapter extends RecyclerView.Adapter<ContactRecordAdapter.ContactViewHolder> {
    /**
     * Refers to the very same array as ContactAdapter.AVATAR_COLORS, so both adapters pick from
     * one palette, and an element changed through one is seen by the other.
     */
    public static final int[] AVATAR_COLORS = ContactAdapter.AVATAR_COLORS;

    /**
     * The rows shown on screen. Every change goes through the callback below, which sends the
     * matching notify call, so code that edits this list must not also notify.
     */
    public SortedList<Contact> sortedContacts;
    /**
     * Unfiltered contacts, owned by the adapter. filter and clearSearch always rebuild the shown
     * rows from here, and toggleSelectAll counts and selects from here, so contacts hidden by a
     * search are included.
     */
    public List<Contact> allContacts;
    /**
     * Numbers are matched with plain String equality, so "555 1234" and "5551234" are separate
     * entries here, even though areItemsTheSame treats them as one contact.
     */
    public List<String> selectedNumbers;
    /**
     * The last query given to filter, or null after clearSearch. highlight reads it on every bind,
     * so it decides what is shown in bold.
     */
    public String searchQuery;
    public Context context;

    public ContactRecordAdapter(@NonNull Context context) {
        super();
        this.context = context;
        // Each callback method receives SortedList positions, which equal adapter positions
        // because getContact and getItemCount read straight from this list.
        sortedContacts = new SortedList<>(Contact.class, new SortedList.Callback<Contact>() {
            @Override
            public void onChanged(int position, int count) {
                ContactRecordAdapter.this.notifyItemRangeChanged(position, count);
            }

            @Override
            public int compare(Contact contact1, Contact contact2) {
                // Contacts are ordered by name, ignoring case. Two contacts with the same name
                // compare equal, so their order relative to each other is not fixed.
                return contact1.getName().compareToIgnoreCase(contact2.getName());
            }

            @Override
            public void onInserted(int position, int count) {
                ContactRecordAdapter.this.notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                ContactRecordAdapter.this.notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                ContactRecordAdapter.this.notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public boolean areItemsTheSame(Contact contact1, Contact contact2) {
                // Two contacts are the same item when PhoneNumberUtils.compare matches their
                // numbers, even if written differently. If such a contact also compares equal by
                // name, adding it replaces the existing row instead of adding a new one.
                return PhoneNumberUtils.compare(contact1.getNumber(), contact2.getNumber());
            }

            @Override
            public boolean areContentsTheSame(Contact oldItem, Contact newItem) {
                // When a row is replaced, onChanged is only sent if the two contacts are not
                // equal.
                return oldItem.equals(newItem);
            }
        });
        allContacts = new ArrayList<>();
        selectedNumbers = new ArrayList<>();
    }

    /**
     * Rebuilds the shown list from allContacts, keeping contacts whose name or number contains the
     * query, ignoring case. A null or empty query leaves the list empty, not full; clearSearch is
     * what shows everything again.
     */
    public void filter(String query) {
        searchQuery = query;
        // Batching turns the clear and all the adds into one set of notifications instead of one
        // per item.
        sortedContacts.beginBatchedUpdates();
        sortedContacts.clear();
        if (!TextUtils.isEmpty(query)) {
            for (Contact contact : allContacts) {
                // Matching is a plain substring test on upper-cased text. Query "ann" keeps "Anna"
                // and "Joanne", and query "12" keeps any number with those two characters in a
                // row, including any formatting characters in the stored number.
                if (contact.getName().toUpperCase().contains(query.toUpperCase()) ||
                        contact.getNumber().toUpperCase().contains(query.toUpperCase())) {
                    sortedContacts.add(contact);
                }
            }
        }
        sortedContacts.endBatchedUpdates();
    }

    public Contact getContact(int index) {
        // Positions refer to the sorted, filtered rows, not to allContacts. An index outside 0 to
        // getItemCount() - 1 makes SortedList throw.
        return sortedContacts.get(index);
    }

    /**
     * Returns the selection list itself, not a copy, so changes made by the caller show up in the
     * rows.
     */
    public List<String> getSelectedNumbers() {
        return selectedNumbers;
    }

    /**
     * Puts the last case-insensitive match of searchQuery in bold secondary color. Example: text
     * "Anna Banana" with query "an" gives startPos 8 and endPos 10, so the final "an" is marked.
     */
    public final Spannable highlight(String text) {
        // A null or empty text is wrapped as an empty string.
        Spannable s = new SpannableString(TextUtils.isEmpty(text) ? "" : text);
        if (!TextUtils.isEmpty(searchQuery)) {
            int startPos = text.toUpperCase().lastIndexOf(searchQuery.toUpperCase());
            if (startPos != -1) {
                int endPos = startPos + searchQuery.length();
                // A ColorStateList with one empty state set applies the colour in every state. In
                // the span, the null family and the size -1 keep the view's own font and text
                // size.
                ColorStateList colorStateList = new ColorStateList(new int[][]{new int[]{}},
                        new int[]{ContextCompat.getColor(context, R.color.colorSecondary)});
                TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1,
                        colorStateList, null);
                // Upper-casing can change a string's length, so positions found in the upper-cased
                // text can fall outside the original. The text is then returned without
                // highlighting.
                try {
                    s.setSpan(highlightSpan, startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }
        return s;
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    /**
     * Adds or removes the number from the selection and sets the switch to match.
     */
    public void toggleSelection(String number, ContactViewHolder holder, View view) {
        // The check and the removal both use equals, so only the exact number string captured at
        // bind time matches. The switch is set here directly, with no notify call, so only the
        // tapped row redraws.
        if (selectedNumbers.contains(number)) {
            selectedNumbers.remove(number);
            holder.checkSwitch.setChecked(false);
        } else {
            selectedNumbers.add(number);
            holder.checkSwitch.setChecked(true);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ContactViewHolder holder, int position) {
        Contact contact = getContact(position);
        final String number = contact.getNumber();
        final String name = contact.getName();
        String photoUri = contact.getPhotoUri();
        // Without a photo, the avatar shows a letter on a coloured shape. With a photo, Glide
        // loads the image instead, and the letter and colour are not set.
        if (TextUtils.isEmpty(photoUri)) {
            // Uses the first character of the name as the letter, or "?" when there is no name.
            holder.avatar.setText(TextUtils.isEmpty(name) ? "?" : name.substring(0, 1));
            // The index comes from the contact's hash, so the same contact gets the same entry
            // each time it is bound.
            holder.avatar.setShapeColor(AVATAR_COLORS[Math.abs(contact.hashCode()) % AVATAR_COLORS.length]);
        } else {
            // Glide ties the request to context and crops the picture to a circle before placing
            // it in the avatar view.
            com.bumptech.glide.Glide.with(context).load(photoUri)
                    .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()).into(holder.avatar);
        }
        // Set on every bind because a recycled holder may still show another contact's switch
        // state.
        holder.checkSwitch.setChecked(selectedNumbers.contains(number));
        // Both texts go through highlight, so the query is marked in the name, the number, or
        // both, wherever it occurs.
        holder.nameView.setText(highlight(name));
        holder.phoneView.setText(highlight(number));
        // A new listener is made on each bind so it holds this row's number and holder.
        holder.itemView.setOnClickListener(new ContactToggleListener(this, number, holder));
    }

    @Override
    public int getItemCount() {
        return sortedContacts.size();
    }

    @NonNull
    @Override
    public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. parent is still
        // passed so that the row's layout params are read against it.
        return new ContactViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_contact_record, parent,
                        false));
    }

    /**
     * Clears the query and shows every contact again, in one batch.
     */
    public void clearSearch() {
        searchQuery = null;
        sortedContacts.beginBatchedUpdates();
        sortedContacts.clear();
        sortedContacts.addAll(allContacts);
        sortedContacts.endBatchedUpdates();
    }

    /**
     * Keeps a copy of items in allContacts for later filtering, then shows all of them. An active
     * query is not applied again.
     */
    public void setContacts(@NonNull List<Contact> items) {
        // allContacts is refilled rather than replaced, so the caller's list is copied and later
        // changes to that list do not reach the adapter.
        allContacts.clear();
        allContacts.addAll(items);

        sortedContacts.beginBatchedUpdates();
        // searchQuery is left as it was, so rows keep marking the old query until filter or
        // clearSearch runs.
        sortedContacts.clear();
        sortedContacts.addAll(items);
        sortedContacts.endBatchedUpdates();
    }

    /**
     * Replaces the selection's contents. Every row is refreshed because any switch may change.
     */
    public void setSelectedNumbers(List<String> numbers) {
        // The same list object is refilled, so a list obtained earlier from getSelectedNumbers
        // stays the live selection.
        selectedNumbers.clear();
        selectedNumbers.addAll(numbers);
        notifyDataSetChanged();
    }

    /**
     * Selects every contact's number unless the selection already has at least as many entries as
     * allContacts; then it clears it. Example: 3 of 5 selected gives all 5; 5 of 5 gives none.
     */
    public void toggleSelectAll() {
        // The choice is made before clearing. With an empty allContacts, size 0 is never below 0,
        // so the call just empties the selection.
        boolean selectAll = selectedNumbers.size() < allContacts.size();
        selectedNumbers.clear();
        if (selectAll) {
            for (Contact contact : allContacts) {
                // Numbers are stored exactly as the contacts hold them, which is the form that
                // toggleSelection and onBindViewHolder compare against.
                selectedNumbers.add(contact.getNumber());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's four views once, when the holder is created, so each bind only sets
     * values on them.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        public MaterialLetterIcon avatar;
        public SwitchCompat checkSwitch;
        public TextView nameView;
        public TextView phoneView;

        public ContactViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.contact_avatar);
            checkSwitch = itemView.findViewById(R.id.contact_check);
            nameView = itemView.findViewById(R.id.contact_name);
            phoneView = itemView.findViewById(R.id.contact_phone);
        }
    }
}
