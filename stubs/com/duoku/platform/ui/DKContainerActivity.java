// Stand-in for the Baidu game SDK (not available here): the activity that holds its sign-in and
// pay screens. Here it shows nothing; DkPlatform answers in its place.
package com.duoku.platform.ui;

import android.app.Activity;

public class DKContainerActivity extends Activity {
}
