/*
 * Mutable, parcelable pair of integer width and height, with helpers that scale a size down to fit
 * a bound or compute an aspect-fill size. Equality compares both dimensions. The parcel writes
 * width then height, and the Parcel constructor reads them back in that same order.
 */
package fi.selbenix.common;

import android.os.Parcel;
import android.os.Parcelable;

public class IntSize implements Parcelable {
    public static final Parcelable.Creator<IntSize> CREATOR = new Parcelable.Creator<IntSize>() {
        @Override
        public IntSize[] newArray(int size) {
            return new IntSize[size];
        }

        @Override
        public IntSize createFromParcel(Parcel parcel) {
            return new IntSize(parcel);
        }
    };
    public int height;
    public int width;

    public IntSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Fits size inside maxSize, keeping the aspect ratio, and writes the answer into result.
     * Result may be either input, because every input field is read before setSize. Example:
     * 400x300 in 200x200 becomes 200x150 at the width step, and the height step leaves it
     * unchanged.
     */
    public static void scaleSizeToMaxSize(IntSize size, IntSize maxSize, IntSize result) {
        int width = size.width;
        int height = size.height;
        int maxWidth = maxSize.width;
        if (width > maxWidth) {
            // Truncates rather than rounds: 333x100 fitted to width 100 gives height 30.
            height = (int) ((float) (height * maxWidth) / width);
            width = maxWidth;
        }
        int maxHeight = maxSize.height;
        if (height > maxHeight) {
            width = (int) ((float) (width * maxHeight) / height);
            height = maxHeight;
        }
        result.setSize(width, height);
    }

    /**
     * Returns the size with this aspect ratio that covers intSize: the larger scale factor is
     * applied and the other side is rounded. Example: 100x50 filling 200x200 gives scales 2 and 4,
     * so the result is 400x200.
     */
    public IntSize aspectFill(IntSize intSize) {
        double widthScale = (double) intSize.width / this.width;
        double heightScale = (double) intSize.height / this.height;
        return widthScale > heightScale ? new IntSize(intSize.width, (int) Math.round(this.height * widthScale)) : new IntSize((int) Math.round(this.width * heightScale), intSize.height);
    }

    public IntSize copy() {
        return new IntSize(this.width, this.height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares against raw dimensions without allocating; it overloads equals(Object) rather than
     * overriding it.
     */
    public boolean equals(int width, int height) {
        return this.width == width && this.height == height;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, but distinct sizes can share a hash: width 1, height 0 and width
        // 0, height 100000 both give 100000.
        return (this.width * 100000) + this.height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return "IntSize{width=" + this.width + ", height=" + this.height + '}';
    }

    public IntSize(Parcel parcel) {
        this.width = parcel.readInt();
        this.height = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.width);
        parcel.writeInt(this.height);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing getClass means an instance of a subclass never equals an IntSize with the same
        // dimensions.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        IntSize intSize = (IntSize) obj;
        return this.width == intSize.width && this.height == intSize.height;
    }
}
