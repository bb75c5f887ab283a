/*
 * Checks the ad parcelables and binder stubs under Robolectric. Round trips write a value, rewind,
 * read it through a CREATOR and require the reader to consume exactly the bytes written. Other
 * tests build parcels by hand to show that unknown ids are skipped, absent fields keep defaults
 * and bad sizes raise ParseException. The stub tests send an interface token plus a transaction
 * code, and the notifier test checks which failures are logged under the Ads tag.
 */
package app.ads.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.c1_2;
import com.google.android.gms.internal.ads.zzbxq;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import parcel.ParcelReader;
import parcel.ParcelWriter;

@RunWith(RobolectricTestRunner.class)
public class AdParcelTest {
    private static final String LOAD = "com.google.android.gms.ads.internal.client.IAdLoadCallback";
    private static final String METADATA = "com.google.android.gms.ads.internal.client.IOnAdMetadataChangedListener";

    /**
     * Passes flags 0 to writeToParcel. Because of the check that dataPosition equals dataSize, a
     * field left unread or read twice fails the test even when the returned values look right.
     */
    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T read = creator.createFromParcel(parcel);
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        return read;
    }

    @Test
    public void creatorsReadBackWhatWasWritten() {
        Binder binder = new Binder();
        // The nested error reuses the outer binder and has a null detail, so assertSame below
        // shows that both binders come back as the same object.
        c1_2 cause = new c1_2(7, "cause", null, null, binder);
        Bundle extras = new Bundle();
        extras.putString("k", "v");
        AdResponseParcel read = roundTrip(new AdResponseParcel("req", 42L,
                new c1_2(3, "msg", "detail", cause, binder), extras, "unit", "med", "sess", "cre"), AdResponseParcel.CREATOR);
        assertEquals("req", read.requestId);
        assertEquals(42L, read.timestamp);
        assertEquals("v", read.extras.getString("k"));
        assertEquals("unit", read.adUnitId);
        assertEquals("med", read.mediationId);
        assertEquals("sess", read.sessionId);
        assertEquals("cre", read.creativeId);
        assertEquals(3, read.error.code);
        assertEquals("msg", read.error.message);
        assertEquals("detail", read.error.detail);
        assertSame(binder, read.error.binder);
        assertEquals(7, read.error.cause.code);
        assertEquals("cause", read.error.cause.message);
        assertSame(binder, read.error.cause.binder);

        // A negative code checks that the sign of an int survives the trip.
        assertEquals(-9, roundTrip(new AdRequestCodeParcel(-9), AdRequestCodeParcel.CREATOR).errorCode);
        // 1L << 40 needs the upper 32 bits, so a long that was written or read as an int would
        // fail here.
        AdInfo info = roundTrip(new AdInfo(1, 2, "three", 1L << 40), AdInfo.CREATOR);
        assertEquals(1, info.first);
        assertEquals(2, info.second);
        assertEquals("three", info.text);
        assertEquals(1L << 40, info.value);
    }

    @Test
    public void absentFieldsKeepDefaultsAndUnknownIdsAreSkipped() {
        // AdInfo carries ids 1 to 4 of which ErrorCodeCreator knows only 2, and the reverse leaves 1, 3, 4 out.
        assertEquals(5, roundTrip(new AdInfo(4, 5, "x", 6L), AdRequestCodeParcel.CREATOR).errorCode);
        AdInfo info = roundTrip(new AdRequestCodeParcel(8), AdInfo.CREATOR);
        assertEquals(0, info.first);
        assertEquals(8, info.second);
        assertNull(info.text);
        assertEquals(0L, info.value);

        // With all-null and zero arguments, the null objects must read back as null rather than as
        // an empty Bundle or an empty error.
        AdResponseParcel empty = roundTrip(new AdResponseParcel(null, 0, null, null, null, null, null, null),
                AdResponseParcel.CREATOR);
        assertNull(empty.error);
        assertNull(empty.extras);
        assertNull(empty.requestId);
    }

    @Test
    public void malformedParcelsThrow() {
        Parcel truncated = Parcel.obtain();
        new AdInfo(1, 2, "three", 4L).writeToParcel(truncated, 0);
        // Dropping the last 8 bytes means the object can no longer be read in full, so the creator
        // must throw rather than return partial values.
        truncated.setDataSize(truncated.dataSize() - 8);
        truncated.setDataPosition(0);
        assertThrows(ParcelReader.ParseException.class, () -> AdInfo.CREATOR.createFromParcel(truncated));

        Parcel pastParcel = Parcel.obtain();
        int start = ParcelWriter.beginObjectHeader(pastParcel);
        // Writes a field header whose following int, 1000, reaches far past the end of this small
        // parcel.
        pastParcel.writeInt(0xFFFF0000 | 3);
        pastParcel.writeInt(1000);
        ParcelWriter.finishObjectHeader(pastParcel, start);
        pastParcel.setDataPosition(0);
        assertThrows(ParcelReader.ParseException.class, () -> AdInfo.CREATOR.createFromParcel(pastParcel));

        // The long field runs 4 bytes past an object end declared 4 bytes too short.
        Parcel pastObject = Parcel.obtain();
        start = ParcelWriter.beginObjectHeader(pastObject);
        ParcelWriter.writeLong(pastObject, 4, 7L);
        // The trailing zero int keeps real bytes after the declared end, so the failure comes from
        // the object's bound and not from running out of parcel.
        pastObject.writeInt(0);
        // The int just before start is overwritten only after the fields are in place, so the
        // field bytes stay unchanged and only the declared size shrinks.
        pastObject.setDataPosition(start - 4);
        pastObject.writeInt(8);
        pastObject.setDataPosition(0);
        assertThrows(ParcelReader.ParseException.class, () -> AdInfo.CREATOR.createFromParcel(pastObject));
    }

    @Test
    public void loadCallbackStubDispatchesByCode() throws RemoteException {
        List<Object> calls = new ArrayList<>();
        AdLoadCallbackStub stub = new AdLoadCallbackStub() {
            @Override
            public void onAdFailedToLoad(c1_2 adError) {
                calls.add(adError);
            }

            @Override
            public void onAdLoaded() {
                calls.add("loaded");
            }
        };
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // Each transaction starts with the interface token. The int 1 before the error marks a
        // present parcelable argument, as AIDL writes nullable parcelables.
        data.writeInterfaceToken(LOAD);
        data.writeInt(1);
        new c1_2(3, "no fill", null, null, null).writeToParcel(data, 0);
        // readException throws if the stub wrote an exception into the reply, so a handler failure
        // would surface here.
        assertTrue(stub.transact(2, data, reply, 0));
        reply.readException();
        assertEquals(3, ((c1_2) calls.get(0)).code);
        assertEquals("no fill", ((c1_2) calls.get(0)).message);

        // A fresh parcel is used because the stub has already read the first one to its end.
        data = Parcel.obtain();
        data.writeInterfaceToken(LOAD);
        assertTrue(stub.transact(1, data, reply, 0));
        assertEquals("loaded", calls.get(1));

        // Rewinds the token-only parcel and sends it with code 3, which no method handles.
        // transact returns false, leaves the reply empty and records no call.
        data.setDataPosition(0);
        reply = Parcel.obtain();
        assertFalse(stub.transact(3, data, reply, 0));
        assertEquals(0, reply.dataSize());
        assertEquals(2, calls.size());
    }

    @Test
    public void metadataListenerIsLocalOrProxiedWithCode1() throws RemoteException {
        int[] changes = {0};
        AdMetadataListenerStub stub = new AdMetadataListenerStub() {
            @Override
            public void onAdMetadataChanged() {
                changes[0]++;
            }
        };
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(METADATA);
        // The metadata stub does not handle code 2, so transact returns false and the counter
        // stays 0.
        assertFalse(stub.transact(2, data, Parcel.obtain(), 0));
        assertEquals(0, changes[0]);

        // asInterface passes null through and returns the stub itself when given a local stub.
        assertNull(AdMetadataListenerStub.asInterface(null));
        assertSame(stub, AdMetadataListenerStub.asInterface(stub));

        List<Integer> codes = new ArrayList<>();
        // A plain Binder with no attached interface makes asInterface build a proxy. onTransact
        // records the code and forwards to the stub, so the proxy's token and code are checked end
        // to end.
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel d, Parcel r, int flags) throws RemoteException {
                codes.add(code);
                return stub.transact(code, d, r, flags);
            }
        };
        AdMetadataListener proxy = AdMetadataListenerStub.asInterface(remote);
        assertTrue(proxy instanceof AdMetadataListenerProxy);
        assertSame(remote, proxy.asBinder());
        proxy.onAdMetadataChanged();
        // One call on the proxy sends exactly one transaction, with code 1.
        assertEquals(List.of(1), codes);
        assertEquals(1, changes[0]);
    }

    @Test
    public void notifiersCallZe1AndLogRemoteException() {
        List<Integer> codes = new ArrayList<>();
        new AdEventNotifier(codes::add).run();
        new AdEventNotifier(null).run();
        AdLoaderOwner owner = new AdLoaderOwner();
        new AdLoadFailureNotifier(owner).run();
        owner.callback = codes::add;
        new AdLoadFailureNotifier(owner).run();
        assertEquals(List.of(1, 1), codes);

        zzbxq failing = code -> {
            throw new RemoteException("gone");
        };
        new AdEventNotifier(failing).run();
        owner.callback = failing;
        new AdLoadFailureNotifier(owner).run();
        // Each failing notifier logs once under Ads with its own message, and the load-failure
        // entry carries the RemoteException.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Ads");
        assertEquals(2, logs.size());
        assertEquals("#007 Could not call remote method.", logs.get(0).msg);
        assertEquals("Could not notify onAdFailedToLoad event.", logs.get(1).msg);
        assertTrue(logs.get(1).throwable instanceof RemoteException);
    }
}
