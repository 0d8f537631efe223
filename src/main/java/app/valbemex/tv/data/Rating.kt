package app.valbemex.tv.data

/** A nota como número, ou null se ausente ou ilegível ("7,5" também vale). */
fun String?.ratingOrNull(): Double? = this?.trim()?.replace(',', '.')?.toDoubleOrNull()

@JvmName("ratingOf")
fun ratingOrNull(rating: String?): Double? = rating.ratingOrNull()
