package billing;

/**
 * Stand-in for the operator's SMS billing gateway that the online store sends its purchase
 * messages to. No real gateway is reached: every message is answered unpaid, unless a test has
 * called setPaid itself.
 */
public class SmsGateway {
    private static boolean paid;

    /**
     * Sends one purchase message and tells whether the operator charged it.
     */
    public static boolean send(final String message) {
        return SmsGateway.paid;
    }

    /**
     * For tests only: makes the following messages come back paid.
     */
    public static void setPaid(final boolean value) {
        SmsGateway.paid = value;
    }
}
