/*
 * Describes a gradient between two points, with colors placed at numeric stop positions.
 */
package fi.selbenix.maggio.library.n4k

data class News4000Gradient(
    public val start: News4000Point,
    public val end: News4000Point,
    public val stops: List<Stop>,
) {
    data class Stop(
        public val color: News4000Color,
        public val position: Double,
    )
}
