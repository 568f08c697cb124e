/*
 * Shows a random selection of at most six promoted apps in a RecyclerView. The caller's list is
 * copied once. pickRandomApps shuffles that copy and appends its first six entries to the visible
 * list, and refresh clears and repicks before redrawing. Each row loads its icon with Glide, using
 * a randomly chosen gift drawable as placeholder and error image, and reports clicks to the
 * optional listener.
 */
package app.moreapps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.shared.promo.R;
import app.model.MoreApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.AppViewHolder> {
    public Context context;
    /**
     * The adapter's own copy of the caller's list; every pick shuffles it in place.
     */
    public List<MoreApp> allApps = new ArrayList<>();
    public List<MoreApp> visibleApps = new ArrayList<>();
    public MoreAppsAdapter.OnItemClickListener listener;
    public Random random = new Random();

    public MoreAppsAdapter(@NonNull Context context,
                           @NonNull List<MoreApp> apps,
                           MoreAppsAdapter.OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;

        allApps.addAll(apps);

        pickRandomApps();
    }

    /**
     * True only when there are no apps at all, which tryShow checks before showing anything.
     */
    public boolean isEmpty() {
        return allApps.isEmpty();
    }

    public void handleItemClick(MoreApp moreApp, View view) {
        if (listener != null) {
            listener.onItemClick(moreApp);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
        final MoreApp moreApp = visibleApps.get(position);

        holder.name.setText(moreApp.getAppName());

        // nextInt(3) + 1 gives 1 to 3, so the placeholder is ma_gift_1, ma_gift_2 or ma_gift_3,
        // picked again on every bind.
        int giftIndex = random.nextInt(3) + 1;
        // getIdentifier returns 0 when no drawable has that name.
        int placeholderResId = context.getResources().getIdentifier("ma_gift_" + giftIndex,
                "drawable", context.getPackageName());

        com.bumptech.glide.Glide.with(context).load(moreApp.getIconUrl())
                .circleCrop()
                .error(placeholderResId)
                .placeholder(placeholderResId)
                .into(holder.icon);

        // A new listener on each bind keeps a recycled row tied to the app it currently shows.
        holder.itemView.setOnClickListener(new MoreAppClickListener(this, moreApp));
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_app, parent, false);
        return new AppViewHolder(view);
    }

    public void refresh() {
        // pickRandomApps appends, so the old selection must be cleared first.
        visibleApps.clear();
        pickRandomApps();
        notifyDataSetChanged();
    }

    // Shows at most six apps in random order.
    public final void pickRandomApps() {
        Collections.shuffle(allApps);
        // Example: ten apps are shuffled and the first six are shown; four apps are all shown, in
        // shuffled order.
        visibleApps.addAll(allApps.size() <= 6 ? allApps : allApps.subList(0, 6));
    }

    @Override
    public int getItemCount() {
        return visibleApps.size();
    }

    public interface OnItemClickListener {
        void onItemClick(MoreApp app);
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;

        public AppViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.ma_app_icon);
            name = itemView.findViewById(R.id.ma_app_name);
        }
    }
}
