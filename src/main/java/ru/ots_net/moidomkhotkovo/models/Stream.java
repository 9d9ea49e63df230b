package ru.ots_net.moidomkhotkovo.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A camera stream as the API's JSON gives it: fid, name and the URL of the media server that
 * records it.
 */
public class Stream implements Parcelable {

    private final String fid;
    private final String name;
    private final String server;

    Stream(Parcel in) {
        this.fid = in.readString();
        this.name = in.readString();
        this.server = in.readString();
    }

    public String getFid() {
        return fid;
    }

    public String getName() {
        return name;
    }

    /**
     * The archive playlist of the recording from Unix second from, lasting duration seconds.
     */
    public String getRecordUrl(long from, long duration) {
        return server + "/" + fid + "/index-" + from + "-" + duration + ".m3u8";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(fid);
        out.writeString(name);
        out.writeString(server);
    }

    public static final Creator<Stream> CREATOR = new Creator<Stream>() {
        @Override
        public Stream createFromParcel(Parcel in) {
            return new Stream(in);
        }

        @Override
        public Stream[] newArray(int size) {
            return new Stream[size];
        }
    };
}
