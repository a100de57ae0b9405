/*
 * Key function that returns null for every item, whatever is passed.
 */
package snr.keikopos.feature.master

internal object BarangListSectionDefaultKey : ((Any?) -> Any?) {
        override fun invoke(item: Any?): Any? {
            return null
        }
    }
