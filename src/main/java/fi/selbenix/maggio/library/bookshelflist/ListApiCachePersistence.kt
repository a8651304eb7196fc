package fi.selbenix.maggio.library.bookshelflist

/** Where ListApiCache keeps the raw list data; read gives null when nothing is stored. */
interface ListApiCachePersistence {
    fun save(data: String)
    fun delete()
    fun read(): String?
}
