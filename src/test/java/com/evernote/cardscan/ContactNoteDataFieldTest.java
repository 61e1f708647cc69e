/*
 * Round-trips an email field with a null label through a Parcel, and checks that equality, the
 * null label, the source and the user-modified flag all survive.
 */
package com.evernote.cardscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.evernote.cardscan.ContactNoteDataField.ContactNoteDataFieldSourceType;
import com.evernote.cardscan.ContactNoteDataField.ContactNoteDataFieldType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactNoteDataFieldTest {

    @Test
    public void parcelKeepsNullsAndTheUserModifiedFlag() {
        ContactNoteDataField field = new ContactNoteDataField(ContactNoteDataFieldType.EMAIL,
                ContactNoteDataFieldSourceType.BUSINESS_CARD, null, "a@b.c");
        field.setUserModified(true);
        Parcel parcel = Parcel.obtain();
        field.writeToParcel(parcel, 0);
        // Rewinds to the start, because writing leaves the position at the end and reading must
        // begin where writing began.
        parcel.setDataPosition(0);
        ContactNoteDataField read = ContactNoteDataField.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // Equality alone could hide a lost field, so the checks below look at each field on its
        // own.
        assertEquals(field, read);
        assertNull(read.getLabel());
        assertEquals(ContactNoteDataFieldSourceType.BUSINESS_CARD, read.getSource());
        assertTrue(read.isUserModified());
    }
}
