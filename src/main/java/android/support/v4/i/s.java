package android.support.v4.i;

import android.os.Build;
import android.view.ViewGroup;

public final class s {
    static c a;

    // Picks the implementation that matches the running SDK level.
    static {
        if (Build.VERSION.SDK_INT >= 21) {
            a = new b();
        } else if (Build.VERSION.SDK_INT >= 18) {
            a = new a();
        } else {
            a = new c();
        }
    }

    /**
     * Returns 0 below SDK 18, where the base class c is chosen; from 18 on, including 21 and
     * above, it returns the view's layout mode.
     */
    public static int a(ViewGroup viewGroup) {
        return a.a(viewGroup);
    }

    @Deprecated
    public static void a(ViewGroup viewGroup, boolean z) {
        viewGroup.setMotionEventSplittingEnabled(z);
    }

    /**
     * Adds no override, so SDK 21 and above behave exactly like a.
     */
    static class b extends a {
    }

    static class a extends c {
        @Override
        public int a(ViewGroup viewGroup) {
            return viewGroup.getLayoutMode();
        }
    }

    static class c {
        public int a(ViewGroup viewGroup) {
            return 0;
        }
    }
}
