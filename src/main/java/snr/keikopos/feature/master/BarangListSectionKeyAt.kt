/*
 * Maps a list index to the key that key computes for that item.
 */
package snr.keikopos.feature.master

internal class BarangListSectionKeyAt(val key: (Any?) -> Any?,val items: List<Any?>) : ((Int) -> Any?) {
        override fun invoke(index: Int): Any? {
            return key(items[index])
        }
    }
