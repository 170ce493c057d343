// Stand-in for a store billing service (Google Play Billing): purchases are not rebuilt in this
// project. Every purchase answers unpaid; only a test's own call to setPaidForTest marks a product
// paid.
package billing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Buys a product and tells whether it was paid.
 */
public final class BillingStandIn {

    /** Hears the answer to one purchase. */
    public interface PurchaseListener {
        void onPurchaseResult(String productId, boolean paid);
    }

    private static final Set<String> paidProducts = new HashSet<>();

    private BillingStandIn() {
    }

    /** Starts a purchase; the answer arrives on the main looper: unpaid, unless a test set it paid. */
    public static void purchase(final String productId, final PurchaseListener listener) {
        final boolean paid = isPaid(productId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResult(productId, paid);
            }
        });
    }

    public static synchronized boolean isPaid(String productId) {
        return paidProducts.contains(productId);
    }

    /** For tests only: marks a product paid or unpaid, as the store would after a purchase. */
    public static synchronized void setPaidForTest(String productId, boolean paid) {
        if (paid) {
            paidProducts.add(productId);
        } else {
            paidProducts.remove(productId);
        }
    }
}
