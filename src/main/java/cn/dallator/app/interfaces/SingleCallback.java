package cn.dallator.app.interfaces;

/**
 * One callback for small UI events: the first value says what happened (a type or action code),
 * the second carries its data (a position, a text, a view holder...), as each caller documents.
 *
 * Kept in Java on purpose: implementers override it as {@code (Int?, Any?)}, {@code (Int, Any?)}
 * or {@code (Int?, Int?)} and pass lambdas typed either way, which only Java's platform types
 * accept for one interface.
 */
public interface SingleCallback<T, V> {
    void onSingleCallback(T first, V second);
}
