package com.telveza.ads.ad.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telveza.ads.ad.models.Ad;

/**
 * Stand-in for the ad networks, which can't be had here. A network with no keys can't fill; any
 * other shows a plain surface naming it: a dialog for a full-screen ad, a text inside the banner.
 * A tap on it is a click, closing the dialog a dismiss.
 */
public class NetworkAdapter extends AdAdapter {
    private final ViewGroup container;

    public NetworkAdapter(Context context, ViewGroup container, Ad ad, AdAdapterListener listener) {
        super(context, ad, listener);
        this.container = container;
    }

    @Override
    public void preload() {
        AdAdapterListener listener = this.listener;
        if (listener != null && ad.getKeys().isEmpty()) {
            listener.onAdReadyFailed(new AdEvent(ad), "no fill");
        } else if (listener != null) {
            listener.onAdReady(new AdEvent(ad));
        }
    }

    @Override
    public void show() {
        final AdEvent event = new AdEvent(ad);
        if (ad.getKeys().isEmpty()) {
            if (listener != null) {
                listener.onAdReceiveFailed(event);
            }
            return;
        }
        TextView text = new TextView(context);
        text.setText("Ad: " + ad.getName());
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(event);
                }
            }
        });
        if (container != null) {
            container.removeAllViews();
            container.addView(text);
        } else {
            AlertDialog dialog = new AlertDialog.Builder(context).setView(text).create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (listener != null) {
                        listener.onDismiss(event);
                    }
                }
            });
            dialog.show();
        }
        if (listener != null) {
            listener.onAdReceived(event);
        }
    }

    @Override
    public void loadAndShow() {
        show();
    }
}
