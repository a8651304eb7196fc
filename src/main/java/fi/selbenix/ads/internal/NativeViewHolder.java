/*
 * RecyclerView holder that wraps one non-null NativeView as its item view and returns that same
 * instance from getNativeView.
 */
package fi.selbenix.ads.internal;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

final class NativeViewHolder extends RecyclerView.ViewHolder {

    private final NativeView nativeView;

    public NativeViewHolder(NativeView nativeView) {
        super(Objects.requireNonNull(nativeView));
        this.nativeView = nativeView;
    }

    public final NativeView getNativeView() {
        return nativeView;
    }

}
