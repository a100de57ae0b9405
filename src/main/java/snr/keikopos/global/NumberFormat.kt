package snr.keikopos.global

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

private val idSymbols = DecimalFormatSymbols().apply {
    groupingSeparator = '.'
    decimalSeparator = ','
}

/** Angka dengan titik sebagai pemisah ribuan dan koma desimal: 1500.0 -> "1.500", 1500.5 -> "1.500,5". */
fun formatThousandSeparator(value: Double): String = DecimalFormat("#,##0.##", idSymbols).format(value)

/** Nilai rupiah, mis. 1500.0 -> "Rp 1.500". */
fun formatCurrency(value: Double): String = "Rp " + formatThousandSeparator(value)

/**
 * Shows a raw number such as "1500.5" (digits, '.' as the decimal point) as "1.500,5" while the
 * field's value stays raw. Text whose integer part is not all digits is shown unchanged.
 */
class ThousandSeparatorTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val raw = text.text
        val intEnd = raw.indexOf('.').let { if (it < 0) raw.length else it }
        if (!raw.substring(0, intEnd).all { it.isDigit() }) return TransformedText(text, OffsetMapping.Identity)

        val out = StringBuilder()
        val toOut = IntArray(raw.length + 1)
        for (i in raw.indices) {
            if (i in 1 until intEnd && (intEnd - i) % 3 == 0) out.append('.')
            toOut[i] = out.length
            out.append(if (i == intEnd) ',' else raw[i])
        }
        toOut[raw.length] = out.length

        val toRaw = IntArray(out.length + 1)
        var j = 0
        for (k in 0..out.length) {
            while (j < raw.length && toOut[j] < k) j++
            toRaw[k] = j
        }
        return TransformedText(AnnotatedString(out.toString()), object : OffsetMapping {
            override fun originalToTransformed(offset: Int) = toOut[offset.coerceIn(0, raw.length)]
            override fun transformedToOriginal(offset: Int) = toRaw[offset.coerceIn(0, out.length)]
        })
    }
}
