/*
 * Keeps one WebSocket open for as long as this Android service lives and connects it to the event
 * bus. onCreate fetches a token through DzhApi and opens the socket with it. WebSocketMessage
 * events from the bus go out as text frames. Each incoming frame is posted back as a
 * WebSocketEvent with code 102, and a successful open posts code 101. A failed token fetch or open
 * retries after three seconds with a fresh token, and a send with no frame back within three
 * seconds reopens the socket with the current token.
 */
package service.dzh;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.android.frame.net.WebSocketEvent;
import com.android.frame.net.WebSocketMessage;
import com.android.frame.util.BusProvider;
import com.android.frame.util.Trace;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.ws.WebSocket;
import okhttp3.ws.WebSocketCall;
import okhttp3.ws.WebSocketListener;

import okio.Buffer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import service.dzh.model.TokenResp;

public class DzhClient extends Service {

    public static final String TAG = DzhClient.class.getSimpleName();
    private boolean isConnecting;
    /**
     * True from onOpen until onFailure or onClose. webSocket is null until the first open, so send
     * and close touch it only while this is set.
     */
    private boolean isConnected;
    /**
     * Set in onDestroy and cleared in onCreate. Every connect path and onOpen check it, so a
     * destroyed service opens no socket.
     */
    private boolean isExit;
    private WebSocket webSocket;
    /**
     * 启动
     */
    public static void start(Context context) {
        // Android calls onCreate only once while the service is running, so a repeated start opens
        // no second socket.
        Trace.i(TAG, "start dzh");
        Intent it = new Intent();
        it.setClass(context, DzhClient.class);
        context.startService(it);
    }

    /**
     * 停止
     */
    public static void stop(Context context) {
        Trace.i(TAG, "stop dzh");
        Intent it = new Intent();
        it.setClass(context, DzhClient.class);
        context.stopService(it);
    }

    /**
     * Built with the no-argument Handler, so it runs on the looper of the thread that constructs
     * the service. Code 100 reconnects with a new token, 101 announces an open socket, and 102
     * carries a frame's text onto the bus.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    Trace.i(TAG, "CONNECT");
                    connect(true);
                    break;
                case 101:
                    BusProvider.getInstance().post(new WebSocketEvent(101));
                    break;
                case 102:
                    BusProvider.getInstance().post(new WebSocketEvent(102, (String) msg.obj));
                    break;
            }
        }
    };

    /**
     * Empty until the first token arrives. connect(false) fetches a token only while this is empty
     * and otherwise reuses it.
     */
    String token = "";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Trace.i(TAG, "onCreate dzh");
        super.onCreate();
        isExit = false;
        BusProvider.getInstance().register(this);
        connect(false);
    }

    @Override
    public void onDestroy() {
        Trace.i(TAG, "onDestroy dzh");
        // Set before close, so reconnect messages and timeouts still queued on the handler find
        // the service exiting and do nothing.
        isExit = true;
        close();
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Trace.i(TAG, "onStart");
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Trace.i(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onLowMemory() {
        Trace.i(TAG, "onLowMemory");
        super.onLowMemory();
    }

    /**
     * The bus calls this on a background thread. It takes the same monitor as send, so frames from
     * concurrent events go out one at a time.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(WebSocketMessage message) {
        synchronized (this) {
            send(message.getData());
        }
    }

    private WebSocketCall newWebSocket() {
        // The base address comes from the dzh.ws system property, with a built-in fallback, and
        // the current token is appended as the token query parameter.
        Request request = new Request.Builder()
                .url(System.getProperty("dzh.ws", "https://gw.yundzh.com/ws") + "?token=" + token)
                .build();

        // A read timeout of zero disables it in OkHttp, so a quiet socket is not dropped by the
        // client. Connecting and writing each give up after ten seconds.
        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(0, TimeUnit.SECONDS)
                .build();
        return WebSocketCall.create(client, request);
    }

    /**
     * 获取token
     */
    public void connect(boolean refresh) {
        // Does nothing once the service is exiting. With refresh false a cached token is reused.
        // With true, as message 100 passes, a new token is fetched before connecting.
        if (!isExit) {
            if (TextUtils.isEmpty(token) || refresh) {
                // The token request runs on the io scheduler and its result arrives on the main
                // thread, where the token is stored and connect() opens the socket. Any error goes
                // to ReconnectAction.
                DzhApi.getApi(getApplication()).getToken()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<TokenResp>() {
                            @Override
                            public void call(TokenResp dzhToken) {
                                token = dzhToken.getToken();
                                connect();
                            }
                        }, ReconnectAction.create(this));
            } else {
                connect();
            }
        }
    }

    /**
     * 延迟重连
     */
    static void reconnectLater(DzhClient client, Throwable throwable) {
        // The throwable is not inspected. Every failure leads to message 100 after 3000 ms, which
        // calls connect(true) and so fetches a new token.
        client.handler.sendEmptyMessageDelayed(100, 3000);
    }

    /**
     * 连接WS
     */
    public void connect() {
        // Prevents a second socket from being opened while one is pending, or once the service is
        // destroyed. The flag is cleared in onOpen, onFailure, onClose and on the first message.
        // An open socket is closed before its replacement is opened.
        if (!isConnecting && !isExit) {
            close();
            // Cleared right after close, so send stops writing to the old socket before its
            // onClose arrives.
            isConnected = false;
            isConnecting = true;

            newWebSocket().enqueue(new WebSocketListener() {

                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    isConnected = true;
                    isConnecting = false;
                    DzhClient.this.webSocket = webSocket;
                    // The service may have been destroyed during the handshake. In that case the
                    // new socket is closed at once and 101 is not posted.
                    if (isExit) {
                        close();
                        return;
                    }
                    handler.sendEmptyMessage(101);
                    Trace.i(TAG, "onOpen =  response = " + response.code());
                }

                @Override
                public void onFailure(IOException e, Response response) {
                    isConnected = false;
                    isConnecting = false;
                    // Retries via message 100 in three seconds, which also replaces the token
                    // before reopening.
                    handler.sendEmptyMessageDelayed(100, 3000);
                    Trace.e(TAG, "onFailure = " + e.toString() + " response = " + response);
                }

                @Override
                public void onMessage(ResponseBody message) throws IOException {
                    isConnecting = false;
                    // Any incoming frame cancels every pending timeout that send armed, because
                    // removeCallbacks drops all queued posts of this runnable.
                    handler.removeCallbacks(timeoutRunnable);
                    // Text and binary frames are both read as a string and forwarded as message
                    // 102.
                    if (message.contentType() == WebSocket.TEXT) {
                        String msg = message.string();
                        handler.obtainMessage(102, msg).sendToTarget();
                    } else {
                        String msg = message.string();
                        handler.obtainMessage(102, msg).sendToTarget();
                        message.close();
                    }
                }

                @Override
                public void onPong(Buffer payload) {

                }

                @Override
                public void onClose(int code, String reason) {
                    // A close only clears the flags; unlike onFailure, it schedules no reconnect.
                    isConnected = false;
                    isConnecting = false;
                    Trace.i(TAG, "onClose code = " + code + " reason = " + reason);
                }
            });
        }
    }

    /**
     * 发送WS数据
     */
    public void send(String data) {
        synchronized (this) {
            // When no socket is open the data is not sent, yet the timeout below is still armed,
            // so a reconnect follows unless a frame arrives.
            if (isConnected) {
                // Errors from sendMessage are printed and otherwise ignored; the caller is not
                // told.
                try {
                    webSocket.sendMessage(RequestBody.create(WebSocket.TEXT, data));
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            // Example: a request sent at t=0 whose data lacks "/cancel", with no frame back by t=3
            // s, makes timeoutRunnable reconnect.
            if(data.indexOf("/cancel") == -1){
                handler.postDelayed(timeoutRunnable, 3000);
            }
        }
    }

    /**
     * 断开WS数据
     */
    public void close() {
        // Only an open socket is closed; an attempt still connecting is closed by onOpen once the
        // service is destroyed.
        if (isConnected) {
            try {
                // 1000 is the WebSocket normal-closure code.
                webSocket.close(1000, "shutdown");
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reconnects with the current token, closing the open socket first, and does nothing while an
     * attempt is already connecting.
     */
    public Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            connect();
        }
    };

}
