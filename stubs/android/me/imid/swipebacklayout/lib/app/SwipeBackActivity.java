// Stand-in for the SwipeBackLayout library's SwipeBackActivity: a plain support FragmentActivity
// with no swipe-to-close behaviour. The app calls none of its own members.
package me.imid.swipebacklayout.lib.app;

import android.support.v4.app.FragmentActivity;

public class SwipeBackActivity extends FragmentActivity {
}
