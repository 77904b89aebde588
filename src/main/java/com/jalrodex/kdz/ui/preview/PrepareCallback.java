/*
 * Package-private callback with a single no-argument onPrepare notification.
 */
package com.jalrodex.kdz.ui.preview;

interface PrepareCallback {
    void onPrepare();
}
