// Stand-in for readium kotlin-toolkit's DefaultHttpClient (org.readium.r2.shared.util.http), which
// no registry serves. This app opens only local files, so the client is handed on and never asked.
package org.readium.r2.shared.util.http

class DefaultHttpClient
