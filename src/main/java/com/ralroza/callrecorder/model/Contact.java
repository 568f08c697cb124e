/*
 * Value object that crosses component boundaries as a Parcel: writeToParcel writes three strings
 * and CREATOR rebuilds them through Contact(Parcel), so adding a field means changing both in
 * step. Instances compare by value rather than identity.
 */
package com.ralroza.callrecorder.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;

/**
 * Parcelable data for one contact: display name, formatted phone number and photo URI. An unknown
 * contact has empty strings, never nulls, where ContactLookup builds it.
 */
public class Contact implements Parcelable {

    /**
     * Fields are public and mutable; changing one after a Contact is used as a hash key loses it
     * in that collection, since hashCode reads all three.
     */
    public String name;
    public String number;
    public String photoUri;

    /**
     * Required static field: Android's Parcelable machinery finds it by the name CREATOR to
     * rebuild instances.
     */
    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    public Contact(String name, String number, String photoUri) {
        this.name = name;
        this.number = number;
        this.photoUri = photoUri;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    public Contact(Parcel in) {
        name = in.readString();
        number = in.readString();
        photoUri = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    @Override
    public int describeContents() {
        // 0 because no field is a file descriptor.
        return 0;
    }

    /**
     * All three fields take part in equality, and hashCode uses the same fields, so the adapters'
     * avatar colour stays the same for equal contacts.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class match rather than instanceof, so a subclass instance never equals a Contact,
        // which keeps equals symmetric.
        if (o == null || Contact.class != o.getClass()) {
            return false;
        }
        Contact contact = (Contact) o;
        // ObjectsCompat.equals treats two nulls as equal, so contacts read back from a Parcel with
        // null strings still compare.
        return ObjectsCompat.equals(name, contact.name) &&
                ObjectsCompat.equals(number, contact.number) &&
                ObjectsCompat.equals(photoUri, contact.photoUri);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(name, number, photoUri);
    }

    @Override
    @NonNull
    public String toString() {
        return "Contact{" +
                "name='" + name + '\'' +
                ", number='" + number + '\'' +
                ", photoUri='" + photoUri + '\'' +
                '}';
    }

    /**
     * Field order must match Contact(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(number);
        dest.writeString(photoUri);
    }
}
