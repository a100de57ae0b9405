package snr.keikopos.util

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

object DateTimeUtils {
    private val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

    /** Waktu lokal sekarang, mis. "2025-01-31 14:05:09"; take(10) memberi tanggalnya. */
    fun getCurrentDateTimeString(): String = LocalDateTime.now().format(formatter)
}
