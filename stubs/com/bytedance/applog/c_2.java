/* Stand-in for the AppLog analytics SDK's logger interface (its obfuscated name is kept). */
package com.bytedance.applog;

public interface c_2 {
    void a(String message, Throwable throwable);
}
