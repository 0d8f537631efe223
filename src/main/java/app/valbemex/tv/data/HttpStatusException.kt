/*
 * Carries an HTTP status code as an IOException; code 404 gives message "HTTP 404".
 */
package app.valbemex.tv.data

import java.io.IOException

class HttpStatusException(val code: Int) : IOException("HTTP $code")
