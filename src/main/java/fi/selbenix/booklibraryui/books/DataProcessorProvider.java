package fi.selbenix.booklibraryui.books;

import fi.selbenix.editions.reader.loading.DataProcessor;

/**
 * Makes a new data processor (a decryptor or an encryptor) each time one is asked for, since a
 * processor keeps the state of the one stream it works on.
 */
interface DataProcessorProvider {
    DataProcessor dataProcessor();
}
