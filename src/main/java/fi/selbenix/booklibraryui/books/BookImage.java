/*
 * Value holder for an image's filename, its original IntSize and a Location of x, y and an
 * IntSize, all final and package-visible; toString on both classes prints every field.
 */
package fi.selbenix.booklibraryui.books;

import fi.selbenix.common.IntSize;

class BookImage {
    final String filename;
    final IntSize originalSize;
    final Location location;

    /**
     * No argument is checked, so any field may hold null.
     */
    public BookImage(String filename, IntSize originalSize, Location location) {
        this.filename = filename;
        this.originalSize = originalSize;
        this.location = location;
    }

    @Override
    public String toString() {
        return "BookImage{" +
                "filename='" + filename + '\'' +
                ", originalSize=" + originalSize +
                ", location=" + location +
                '}';
    }

    static class Location {
        final int x;
        final int y;
        final IntSize size;

        /**
         * Coordinates are stored as given, with no range check.
         */
        public Location(int x, int y, IntSize size) {
            this.x = x;
            this.y = y;
            this.size = size;
        }

        @Override
        public String toString() {
            return "Location{" +
                    "x=" + x +
                    ", y=" + y +
                    ", size=" + size +
                    '}';
        }
    }
}
