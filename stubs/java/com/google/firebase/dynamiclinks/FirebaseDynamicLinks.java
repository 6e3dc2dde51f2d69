// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links). The served SDK
// asks Google Play services and Firebase's link servers for every short link and every incoming
// link, and neither answers on this machine, so its tasks never complete. This stand-in builds the
// long link from its parameters, as the link format gives it, and has no shortening service: the
// short link it hands back is that long link, which opens the same target. An incoming link is read
// from the intent's data, where the phone puts the link that the user opened.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    /** The deep link that the opened dynamic link carries ("link" parameter), or null without one. */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri opened = intent == null ? null : intent.getData();
        String link = opened == null || opened.isOpaque() ? null : opened.getQueryParameter("link");
        return Tasks.forResult(link == null ? null : new PendingDynamicLinkData(Uri.parse(link)));
    }
}
