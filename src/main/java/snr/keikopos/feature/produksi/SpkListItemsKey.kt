/*
 * Turns a list index into the key the function gives that item.
 */
package snr.keikopos.feature.produksi

class SpkListItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
