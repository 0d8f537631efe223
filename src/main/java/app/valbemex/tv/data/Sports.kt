/*
 * Folds text for matching by splitting accented letters into base letter plus marks, stripping the
 * marks and lowercasing, so "Tênis" becomes "tenis".
 */
package app.valbemex.tv.data

import java.text.Normalizer

fun String.folded(): String =
    Normalizer.normalize(this, Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "").lowercase()

@JvmName("foldedText")
fun folded(text: String): String = text.folded()
