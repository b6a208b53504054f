/*
 * Wraps one string whose default comes from a decoded string.
 */
package models

import strings.StringDecoder

data class DefaultStringWrapper(val text: String = StringDecoder.decode("", ""))
