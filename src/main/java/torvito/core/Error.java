/*
 * The two failure kinds that Result.getMessage turns into text.
 */
package torvito.core;

public enum Error {
    NETWORK, SERVER
}
