/*
 * Receives a database write's outcome as text, or an error message.
 */
package m.xz.universal.db;

public interface DbCallback {
    void onSuccess(String s);

    void onMessage(String s);
}
