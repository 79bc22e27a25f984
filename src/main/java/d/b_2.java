package d;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class b_2 extends d.a_2 {
    public static final a_2 a = new a_2(null);

    public static final class a_2 {
        private a_2() {
        }

        /**
         * The argument is ignored; the field above passes null.
         */
        public a_2(DefaultConstructorMarker marker) {
            this();
        }

        // Collects the intent's data URI and all clip data URIs without duplicates
        public final List a(Intent intent) {
            Intrinsics.checkNotNullParameter(intent, "<this>");
            // Keeps insertion order and drops duplicates: data URI first, then clip URIs by index,
            // e.g. data u1 with clip [u1, u2] gives [u1, u2].
            LinkedHashSet linkedHashSet = new LinkedHashSet();
            Uri data = intent.getData();
            if (data != null) {
                linkedHashSet.add(data);
            }
            ClipData clipData = intent.getClipData();
            if (clipData == null && linkedHashSet.isEmpty()) {
                // Shared empty list; every other path returns a new ArrayList.
                return CollectionsKt.emptyList();
            }
            if (clipData != null) {
                int itemCount = clipData.getItemCount();
                for (int i = 0; i < itemCount; i++) {
                    Uri uri = clipData.getItemAt(i).getUri();
                    if (uri != null) {
                        linkedHashSet.add(uri);
                    }
                }
            }
            return new ArrayList(linkedHashSet);
        }
    }

}
