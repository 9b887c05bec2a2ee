/*
 * Stand-in for com.android.support:multidex's MultiDexApplication, which no registry here serves.
 * On a JVM every class is on one classpath, so there are no secondary dex files to install.
 */
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
