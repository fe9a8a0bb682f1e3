/*
 * Receives a query's list of mapped row objects, or an error message.
 */
package m.xz.universal.db;

import java.util.List;

public interface QueryCallback {
    void onSuccess(List list);

    void onMessage(String s);
}
