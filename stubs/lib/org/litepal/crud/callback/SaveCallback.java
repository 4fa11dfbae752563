// Stands in for LitePal (org.litepal:core, not served by any registry): the callback of an async save.
package org.litepal.crud.callback;

public interface SaveCallback {

    void onFinish(boolean success);
}
