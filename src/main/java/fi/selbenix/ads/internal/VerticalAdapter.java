/*
 * RecyclerView adapter over a fixed list of NativeView instances, one item per entry; binding a
 * holder loads its view's image layers and recycling the holder unloads them.
 */
package fi.selbenix.ads.internal;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fi.selbenix.common.Log;

import java.util.List;
import java.util.Objects;

final class VerticalAdapter extends RecyclerView.Adapter<NativeViewHolder> {

    private final List<NativeView> nativeViews;

    public VerticalAdapter(List<? extends NativeView> nativeViews) {
        // The cast lets a list of any NativeView subtype be read as List<NativeView>; the list is
        // kept by reference.
        this.nativeViews = (List<NativeView>) Objects.requireNonNull(nativeViews);

        Log.verbose(() -> "View count: " + nativeViews.size());
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        Objects.requireNonNull(recyclerView);
        Log.verbose(() -> "");
        // Rebinds every item each time the adapter is attached to a RecyclerView.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public NativeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Objects.requireNonNull(parent);

        Log.verbose(() -> "Creating view holder for position: " + viewType);
        return new NativeViewHolder(nativeViews.get(viewType));
    }

    @Override
    public void onBindViewHolder(@NonNull NativeViewHolder holder, int position) {
        Objects.requireNonNull(holder);

        Log.verbose(() -> "Position: " + position);
        holder.getNativeView().loadImageLayers();
    }

    @Override
    public void onViewRecycled(@NonNull NativeViewHolder holder) {
        Objects.requireNonNull(holder);

        holder.getNativeView().unloadImageLayers();
    }

    /**
     * Each position is its own view type, so onCreateViewHolder gets the position as viewType and
     * wraps the NativeView at that index, and a holder is only reused for that one position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return nativeViews.size();
    }

}
