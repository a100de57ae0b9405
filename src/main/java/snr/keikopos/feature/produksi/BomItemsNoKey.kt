package snr.keikopos.feature.produksi

/** Default item key for the BOM list: no key. */
internal object BomItemsNoKey : (Any?) -> Nothing? {

    /**
     * Returns null for every item, so no item gets a key.
     */
    override fun invoke(item: Any?): Nothing? = null
}
