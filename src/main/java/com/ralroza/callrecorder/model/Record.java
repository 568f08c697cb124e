/*
 * Holds one call recording: its contact, numeric type, file path, duration, timestamp and favorite
 * flag, and can be passed between Android components as a Parcelable. The constructor that takes a
 * Parcel reads fields in the same order writeToParcel writes them, so the two must change
 * together. File operations build a File from path on demand, and a successful delete also removes
 * the path from the favorites store. equals and hashCode cover the same six fields.
 */
package com.ralroza.callrecorder.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;

import app.callrecorder.core.FavoriteDb;

import java.io.File;

public class Record implements Parcelable {

    public Contact contact;
    public int type;
    public String path;
    public int duration;
    public long timestamp;
    public boolean favorite;

    public static final Creator<Record> CREATOR = new Creator<Record>() {
        @Override
        public Record createFromParcel(Parcel in) {
            return new Record(in);
        }

        @Override
        public Record[] newArray(int size) {
            return new Record[size];
        }
    };

    public Record() {
    }

    /**
     * Fields are read strictly in writeToParcel's order: contact, type, path, duration, timestamp,
     * favorite. Reordering or adding a field on one side shifts every later read. The favorite
     * flag travels as a byte, and any nonzero byte reads as true.
     */
    public Record(Parcel in) {
        contact = in.readParcelable(Contact.class.getClassLoader());
        type = in.readInt();
        path = in.readString();
        duration = in.readInt();
        timestamp = in.readLong();
        favorite = in.readByte() != 0;
    }

    /**
     * The favorites entry is removed only when File.delete returns true. A failed delete, or a
     * file that was already gone, leaves FavoriteDb untouched and returns false.
     */
    public boolean delete() {
        boolean deleted = getFile().delete();
        if (deleted) {
            FavoriteDb.removeFavoritePath(path);
        }
        return deleted;
    }

    public boolean exists() {
        return getFile().exists();
    }

    public Contact getContact() {
        return contact;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds a new File from path on every call. A null path throws NullPointerException here, and
     * also from exists and delete.
     */
    public File getFile() {
        return new File(path);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing exact classes means an instance of a subclass never equals a Record, which
        // keeps equals symmetric.
        if (o == null || Record.class != o.getClass()) {
            return false;
        }
        Record record = (Record) o;
        // favorite takes part in equality, so toggling it makes a record unequal to its earlier
        // copy. A record stored in a hash-based collection should not be changed in place.
        return type == record.type &&
                duration == record.duration &&
                timestamp == record.timestamp &&
                favorite == record.favorite &&
                ObjectsCompat.equals(contact, record.contact) &&
                ObjectsCompat.equals(path, record.path);
    }

    public String getPath() {
        return path;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares; a field added to one method must be
        // added to the other.
        return ObjectsCompat.hash(contact, type, path, duration, timestamp, favorite);
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    @NonNull
    public String toString() {
        return "Record{" +
                "contact=" + contact +
                ", type=" + type +
                ", path='" + path + '\'' +
                ", duration=" + duration +
                ", timestamp=" + timestamp +
                ", favorite=" + favorite +
                '}';
    }

    /**
     * The write order here is the contract for Record(Parcel). The boolean is written as byte 1 or
     * 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(contact, flags);
        dest.writeInt(type);
        dest.writeString(path);
        dest.writeInt(duration);
        dest.writeLong(timestamp);
        dest.writeByte((byte) (favorite ? 1 : 0));
    }
}
