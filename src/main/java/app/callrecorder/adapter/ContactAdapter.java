/*
 * Backs a RecyclerView of contacts. setContacts keeps a master copy in contacts and mirrors it
 * into a SortedList kept in case-insensitive name order. setFilter rebuilds that SortedList from
 * the master copy, keeping only entries whose name or number contains the filter text. The
 * SortedList callback turns each insert, remove, move or change into the matching adapter
 * notification, so rows animate instead of the whole list redrawing. onBindViewHolder reads rows
 * by sorted position, shows a photo or a colored initial, and highlights the filter match. Row
 * clicks go through small listener objects back to dispatchClick and dispatchLongClick.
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralroza.callrecorder.R;
import com.ralroza.callrecorder.model.Contact;
import com.ralroza.imageletter.MaterialLetterIcon;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {
    /**
     * Array containing the colors for background avatars.
     */
    public static final int[] AVATAR_COLORS = {0xFFF44336, 0xFFE91E63, 0xFF9C27B0,
            0xFF673AB7, 0xFF3F51B5, 0xFF2196F3, 0xFF03A9F4, 0xFF00BCD4,
            0xFF009688, 0xFF4CAF50, 0xFF8BC34A, 0xFFCDDC39, 0xFFFFEB3B,
            0xFFFFC107, 0xFFFF9800, 0xFFFF5722, 0xFF795548, 0xFF9E9E9E,
            0xFF607D8B};

    public Context context;
    /**
     * Last text passed to setFilter; highlightMatch reads it, so rows bound after setFilter
     * highlight the same text that selected them.
     */
    public String filter;
    /**
     * Holds what is shown, and its positions are the adapter positions; the master list contacts
     * is never reordered by it.
     */
    public SortedList<Contact> sortedContacts = new SortedList<>(Contact.class, new SortedList.Callback<Contact>() {
        @Override
        public int compare(Contact contact1, Contact contact2) {
            return contact1.getName().compareToIgnoreCase(contact2.getName());
        }

        @Override
        public boolean areContentsTheSame(Contact oldItem, Contact newItem) {
            // Decides whether an item already present needs a change notification, which makes
            // RecyclerView rebind that row.
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(Contact item1, Contact item2) {
            // Identity for SortedList: when compare returns 0 and this returns true, an add
            // replaces the existing entry instead of inserting a second one, and PhoneNumberUtils
            // lets differently formatted numbers match.
            return PhoneNumberUtils.compare(item1.getNumber(), item2.getNumber());
        }

        // These four callbacks forward SortedList changes to RecyclerView; between
        // beginBatchedUpdates and endBatchedUpdates the SortedList merges them before they arrive
        // here.
        @Override
        public void onChanged(int position, int count) {
            ContactAdapter.this.notifyItemRangeChanged(position, count);
        }

        @Override
        public void onInserted(int position, int count) {
            ContactAdapter.this.notifyItemRangeInserted(position, count);
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            ContactAdapter.this.notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onRemoved(int position, int count) {
            ContactAdapter.this.notifyItemRangeRemoved(position, count);
        }
    });
    /**
     * Unfiltered master copy filled by setContacts; setFilter always filters from this list, so
     * clearing the filter brings every contact back.
     */
    public List<Contact> contacts;
    public ContactActionListener listener;

    /**
     * Both lists start empty, so getItemCount is 0 until setContacts is called.
     */
    public ContactAdapter(@NonNull Context context) {
        this.contacts = new ArrayList<>();
        this.context = context;
    }

    /**
     * Rebuilds the visible list inside one batch (clear, then add the matches), so RecyclerView
     * gets the net removals and insertions together. Matching is a case-insensitive substring test
     * on name or number: filter "an" keeps "Joan" and "ANNA". A null or empty filter shows every
     * contact.
     */
    public void setFilter(String filter) {
        this.filter = filter;
        sortedContacts.beginBatchedUpdates();
        sortedContacts.clear();
        if (!TextUtils.isEmpty(filter)) {
            for (Contact contact : contacts) {
                if (contact.getName().toUpperCase().contains(filter.toUpperCase())
                        || contact.getNumber().toUpperCase().contains(filter.toUpperCase())) {
                    sortedContacts.add(contact);
                }
            }
        } else {
            sortedContacts.addAll(contacts);
        }
        sortedContacts.endBatchedUpdates();
    }

    /**
     * The position is in sorted, filtered order, not in the order of the contacts list.
     */
    public Contact getContact(int position) {
        return sortedContacts.get(position);
    }

    /**
     * Returns the input as a Spannable in which only the last case-insensitive occurrence of the
     * filter is bold and in the secondary color. Example: input "Nan" with filter "n" gives
     * lastIndexOf 2 on "NAN", so the span covers index 2 to 3, the final n. Empty input yields an
     * empty Spannable with no span.
     */
    public final Spannable highlightMatch(String input) {
        Spannable spannable = new SpannableString(TextUtils.isEmpty(input) ? "" : input);
        if (!TextUtils.isEmpty(filter)) {
            int start = input.toUpperCase().lastIndexOf(filter.toUpperCase());
            if (start != -1) {
                // A single empty state set matches every state, so the highlight color is the same
                // whatever the view's state.
                ColorStateList colorHighlight = new ColorStateList(new int[][]{new int[0]},
                        new int[]{ContextCompat.getColor(context, R.color.colorSecondary)});
                // A null family and a size of -1 keep the text's own font family and size; only
                // the style and color change.
                TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, colorHighlight, null);
                try {
                    // The index comes from upper-cased copies, and toUpperCase can change a
                    // string's length for some characters, so the end can fall outside the
                    // original text; the catch then leaves the text unstyled.
                    spannable.setSpan(highlightSpan, start, start + filter.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }
        return spannable;
    }

    /**
     * Called by ContactClickListener; does nothing while no listener is set.
     */
    public void dispatchClick(Contact contact, View view) {
        if (listener != null) {
            listener.onItemClick(view, contact);
        }
    }

    /**
     * Returns false when no listener is set, which tells the view the long click was not consumed.
     */
    public boolean dispatchLongClick(Contact contact, View view) {
        return listener != null && listener.onItemLongClick(view, contact);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactViewHolder holder, int position) {
        Contact contact = getContact(position);
        String phone = contact.getNumber();
        String name = contact.getName();
        String uri = contact.getPhotoUri();
        // Without a photo URI, the avatar shows the name's first letter, or "?" with no name, on a
        // shape colored by hash. Example: a hash of 40 gives 40 % 19 = 2, the third color, so the
        // same hash always picks the same color.
        if (TextUtils.isEmpty(uri)) {
            holder.avatar.setText(TextUtils.isEmpty(name) ? "?" : name.substring(0, 1));
            holder.avatar.setShapeColor(AVATAR_COLORS[Math.abs(contact.hashCode()) % AVATAR_COLORS.length]);
        } else {
            // With a URI, Glide loads the photo, crops it to a circle and puts it into the avatar
            // view.
            Glide.with(context)
                    .load(uri)
                    .apply(RequestOptions.circleCropTransform())
                    .into(holder.avatar);
        }
        holder.nameView.setText(highlightMatch(name));
        holder.phoneView.setText(highlightMatch(phone));

        // Fresh listeners are attached on every bind because holders are reused for other
        // contacts; each one captures this bind's contact.
        holder.itemView.setOnClickListener(new ContactClickListener(this, contact));
        holder.itemView.setOnLongClickListener(new ContactLongClickListener(this, contact));
    }

    @NonNull
    @Override
    public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent supplies layout params, but attachToRoot is false because RecyclerView adds
        // the row itself.
        return new ContactViewHolder(LayoutInflater.from(context).inflate(R.layout.item_contact_number, parent, false));
    }

    @Override
    public int getItemCount() {
        return sortedContacts.size();
    }

    /**
     * Replaces the master copy and shows all of it. The stored filter is not applied here, so
     * every given contact becomes visible.
     */
    public void setContacts(@NonNull List<Contact> contacts) {
        this.contacts.clear();
        this.contacts.addAll(contacts);
        sortedContacts.beginBatchedUpdates();
        sortedContacts.clear();
        sortedContacts.addAll(contacts);
        sortedContacts.endBatchedUpdates();
    }

    public void setListener(ContactActionListener listener) {
        this.listener = listener;
    }

    /**
     * Finds the avatar, name and number views once per inflated row, so binds avoid repeated
     * lookups.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        public MaterialLetterIcon avatar;
        public TextView nameView;
        public TextView phoneView;

        public ContactViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.contact_avatar);
            nameView = itemView.findViewById(R.id.contact_name);
            phoneView = itemView.findViewById(R.id.contact_phone);
        }
    }

    /**
     * The boolean returned by onItemLongClick goes back to the view as its consumed flag.
     */
    public interface ContactActionListener {
        void onItemClick(View view, Contact contact);

        boolean onItemLongClick(View view, Contact contact);
    }
}
