/*
 * Checks that two values written under one store name both read back. The first is read as
 * written; the second is read after the system property is cleared, from the external copy. That
 * copy is there because external storage is shown as mounted.
 */
package com.alipay.apmobilesecuritysdk.storage;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecureStoreTest {

    @After
    public void forgetTheStore() {
        // Clearing the property after each test keeps the values held in it out of the next test.
        System.clearProperty("secure_store_test");
    }

    @Test
    public void storedValuesReadBackAndASecondNameKeepsTheFirst() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SecureStore.writeFileValue("secure_store_test", "first", "one");
        SecureStore.writeFileValue("secure_store_test", "second", "two");
        assertEquals("one", SecureStore.readFileValue("secure_store_test", "first"));
        System.clearProperty("secure_store_test"); // as after a restart: the external copy is read
        assertEquals("two", SecureStore.readFileValue("secure_store_test", "second"));
    }
}
