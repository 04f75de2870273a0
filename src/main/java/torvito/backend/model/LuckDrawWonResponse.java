/*
 * Gson model holding one flag, enablePayment, from a server reply.
 */
package torvito.backend.model;

public class LuckDrawWonResponse {
    public boolean enablePayment;
}
