package app.ads.internal;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.c1_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the Google Mobile Ads SDK's part once, end to end, since that SDK cannot be had here: the ad
 * process writes an AdResponseParcel (carrying a c1_2 error) into a Parcel, the app reads it back
 * through CREATOR, and the result reaches the app's binders: a load callback (loaded, then failed with
 * the error) and a metadata listener reached through asInterface. Each callback prints what it got.
 * Inputs: -Dad.unit, -Dad.request, -Dad.error.code, -Dad.error.message.
 * Run: mvn -B test -Dtest=AdSdkExample -Dad.unit=x
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkExample {

    private static void send(Binder binder, String descriptor, int code, c1_2 error) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        if (error != null) {
            data.writeInt(1);
            error.writeToParcel(data, 0);
        }
        binder.transact(code, data, reply, 0);
        reply.readException();
    }

    @Test
    public void run() throws RemoteException {
        String unit = System.getProperty("ad.unit", "ca-app-pub-test/1");
        String request = System.getProperty("ad.request", "request-1");
        int errorCode = Integer.getInteger("ad.error.code", 3);
        String errorMessage = System.getProperty("ad.error.message", "No fill.");

        Parcel wire = Parcel.obtain();
        new AdResponseParcel(request, System.currentTimeMillis(), new c1_2(errorCode, errorMessage, null, null, null),
                null, unit, "mediation-1", "session-1", "creative-1").writeToParcel(wire, 0);
        wire.setDataPosition(0);
        AdResponseParcel response = AdResponseParcel.CREATOR.createFromParcel(wire);
        System.out.println("Read through CREATOR: unit=" + response.adUnitId + " request=" + response.requestId
                + " timestamp=" + response.timestamp + " creative=" + response.creativeId);

        AdLoadCallbackStub callback = new AdLoadCallbackStub() {
            @Override
            public void onAdLoaded() {
                System.out.println("onAdLoaded: unit=" + response.adUnitId + " request=" + response.requestId);
            }

            @Override
            public void onAdFailedToLoad(c1_2 adError) {
                System.out.println("onAdFailedToLoad: code=" + adError.code + " message=" + adError.message);
            }
        };
        send(callback, "com.google.android.gms.ads.internal.client.IAdLoadCallback", 1, null);
        send(callback, "com.google.android.gms.ads.internal.client.IAdLoadCallback", 2, response.error);

        AdMetadataListenerStub listener = new AdMetadataListenerStub() {
            @Override
            public void onAdMetadataChanged() {
                System.out.println("onAdMetadataChanged: unit=" + response.adUnitId);
            }
        };
        // The SDK holds the listener as a remote binder, so asInterface hands back a proxy that transacts.
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return listener.transact(code, data, reply, flags);
            }
        };
        AdMetadataListenerStub.asInterface(remote).onAdMetadataChanged();
    }
}
