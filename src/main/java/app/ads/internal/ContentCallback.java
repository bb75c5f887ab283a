/*
 * Binder interface that passes a String name along with two objects wrapped in ObjectWrapper.
 */
package app.ads.internal;

import android.os.IInterface;

import wrapper.ObjectWrapper;

public interface ContentCallback extends IInterface {

    void onContentReady(String name, ObjectWrapper content, ObjectWrapper nativeAdImage);

}
