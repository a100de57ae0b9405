/*
 * Fixed opaque colours (alpha FF), kept as top-level values that any screen can import.
 */
package snr.keikopos.theme

import androidx.compose.ui.graphics.Color

// Warna aksen menu dan kartu.
val primary = Color(0xFF1E63D6)
val successSoft = Color(0xFF3FA66B)
val neonAqua = Color(0xFF14B8C4)
val violet = Color(0xFF7C4DDB)
val errorSoft = Color(0xFFE0675F)
val night700 = Color(0xFF3A4660)
val night800 = Color(0xFF263045)
