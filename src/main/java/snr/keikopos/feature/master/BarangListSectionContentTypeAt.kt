/*
 * Maps a list index to the content type of the item at that position.
 */
package snr.keikopos.feature.master

internal class BarangListSectionContentTypeAt(val contentType: (Any?) -> Any?,val items: List<Any?>) : ((Int) -> Any?) {
        override fun invoke(index: Int): Any? {
            return contentType(items[index])
        }
    }
