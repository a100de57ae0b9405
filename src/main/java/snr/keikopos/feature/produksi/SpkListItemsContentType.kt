/*
 * Turns a list index into the content type of the item there.
 */
package snr.keikopos.feature.produksi

class SpkListItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
