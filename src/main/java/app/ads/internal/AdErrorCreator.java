/*
 * Rebuilds a c1_2 from a tagged-field parcel: validateObjectHeader gives the end position, and the
 * loop reads one header at a time and routes it by field id. Field 1 is an int, 2 and 3 are
 * strings, 4 is a nested c1_2 read with c1_2.CREATOR, and 5 is a binder. The values go to the c1_2
 * constructor in the order code, message, detail, cause, binder.
 */
package app.ads.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.client.c1_2;

import parcel.ParcelReader;

public final class AdErrorCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateObjectHeader(parcel);
        // These are the defaults for omitted fields, so a parcel holding only field 1 yields a
        // null message, detail, cause and binder.
        IBinder iBinder = null;
        c1_2 cause = null;
        String message = null;
        String detail = null;
        int code = 0;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    code = ParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    message = ParcelReader.createString(parcel, header);
                    break;
                case 3:
                    detail = ParcelReader.createString(parcel, header);
                    break;
                case 4:
                    cause = ParcelReader.createParcelable(parcel, header, c1_2.CREATOR);
                    break;
                case 5:
                    iBinder = ParcelReader.readIBinder(parcel, header);
                    break;
                default:
                    ParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new c1_2(code, message, detail, cause, iBinder);
    }

    @Override
    public final Object[] newArray(int size) {
        return new c1_2[size];
    }
}
