/* Stand-in for a billing service (stubs/, see README): there is none here, so every payment answers unpaid; only a test's own call to payNextForTest makes the next one paid. */
package stubs.billing;

/**
 * The payment step of a store order: pay(order, product) answers whether the order was paid and,
 * if so, the service's receipt for it ("paid:" + order id), which the app hands on to its server.
 */
public final class BillingService {

    /** The answer to one payment. */
    public static final class Result {
        public final boolean paid;
        public final String receipt;

        Result(boolean paid, String receipt) {
            this.paid = paid;
            this.receipt = receipt;
        }
    }

    private static volatile boolean sPayNext = false;

    private BillingService() {
    }

    /** For tests only: the next payment is answered paid. */
    public static void payNextForTest() {
        sPayNext = true;
    }

    public static synchronized Result pay(String orderId, String productId) {
        boolean paid = sPayNext;
        sPayNext = false;
        return new Result(paid, paid ? "paid:" + orderId : null);
    }
}
