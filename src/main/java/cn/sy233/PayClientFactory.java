/*
 * Builds the PayClient that sends to the given Messenger.
 */
package cn.sy233;

import android.os.Messenger;

class PayClientFactory {
    static PayClient create(Messenger messenger) {
        return new PayClient(messenger);
    }
}
