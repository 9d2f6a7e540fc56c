// Stand-in for the Baidu push SDK's application class: there is no push service here.
package com.baidu.frontia;

import android.app.Application;

/**
 * 应用基类，只是一个普通的Application。
 */
public class FrontiaApplication extends Application {
}
