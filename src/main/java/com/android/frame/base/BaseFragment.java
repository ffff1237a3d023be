package com.android.frame.base;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.frame.net.OnWebSocketListener;
import com.android.frame.net.WebSocketEvent;
import com.android.frame.net.WebSocketHandler;

/**
 * Inflates getContainerViewId() and hands the view to initView. While resumed it listens to the
 * quote socket through a WebSocketHandler; the listener callbacks here do nothing, subclasses
 * override the ones they need.
 */
public abstract class BaseFragment extends Fragment implements OnWebSocketListener {

    /**
     * Main-thread handler; uiThread posts to it.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    private final WebSocketHandler webSocketHandler = new WebSocketHandler(this);

    public abstract int getContainerViewId();

    /**
     * Called from onViewCreated with the inflated view.
     */
    public void initView(View view, Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getContainerViewId(), container, false);
    }

    /**
     * view is marked @Nullable only so Kotlin subclasses may override with either View or View?;
     * it is the inflated view, never null here.
     */
    @Override
    public void onViewCreated(@Nullable View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cancels, then starts the subscription; socket events reach this fragment until onPause.
        webSocketHandler.register();
    }

    @Override
    public void onPause() {
        super.onPause();
        webSocketHandler.unregister();
    }

    public View findViewById(int id) {
        return getView().findViewById(id);
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public Application getApplication() {
        return getActivity().getApplication();
    }

    /**
     * Runs r on the main thread; from the main thread it is posted, not run at once.
     */
    public void uiThread(Runnable r) {
        // A message that arrives as the fragment goes away (its tab left, its screen closed) is
        // dropped.
        mHandler.post(() -> {
            if (getView() != null) {
                r.run();
            }
        });
    }

    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Not handled here: the host goes on with its own back handling.
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onStartMessage() {
    }

    @Override
    public void onReceiveMessage(WebSocketEvent event) {
    }

    @Override
    public void onCancelMessage() {
    }

    @Override
    public void doRequest() {
    }
}
