/*
 * Adapts a DzhClient to the Rx error callback: call casts its argument to Throwable and passes it
 * to DzhClient.reconnectLater, which schedules a token-refreshing reconnect.
 */
package service.dzh;

import rx.functions.Action1;

final class ReconnectAction implements Action1{

    private final DzhClient client;

    public static Action1 create(DzhClient client) {
        return new ReconnectAction(client);
    }

    private ReconnectAction(DzhClient client) {
        this.client = client;
    }

    @Override
    public void call(Object o) {
        DzhClient.reconnectLater(client, (Throwable) o);
    }

}
