package billing

import dev.editor.billing.viewmodel.BillingViewModel
import kotlin.jvm.internal.Ref

/** Counts the product queries that answered; once all three have, the page's state is updated. */
class QueryCounter(private val count: Ref.IntRef, private val viewModel: BillingViewModel) {
    fun done() {
        count.element++
        if (count.element >= 3) {
            viewModel.onProductsLoaded()
            viewModel.onComplete()
        }
    }
}
