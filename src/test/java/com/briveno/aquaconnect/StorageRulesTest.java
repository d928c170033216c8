/*
 * Checks the property table of the database that DatabaseManager sets up before each test, and the
 * encrypted credentials EncryptionHelper keeps in it. Values are read back through new
 * DatabaseManager instances, so a change must reach the stored table, not stay in one object.
 */
package com.briveno.aquaconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.briveno.aquaconnect.database.DatabaseManager;
import com.briveno.aquaconnect.database.EncryptionHelper;
import com.briveno.aquaconnect.services.global.Account;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The property table in the shipped database, and the encrypted credentials kept there. */
@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {
    private Context context;

    @Before
    public void copyTheDatabase() {
        context = RuntimeEnvironment.getApplication();
        // Runs before every test; the tests expect temperature "Y" and no username right after it.
        new DatabaseManager(context).createDatabase();
    }

    @Test
    public void propertiesAreReadAndUpdatedByName() {
        DatabaseManager database = new DatabaseManager(context);
        assertEquals("Y", database.getPropertyValue(DatabaseManager.PROPERTY_NAME_TEMPERATURE));
        assertNull(database.getPropertyValue(DatabaseManager.PROPERTY_NAME_USERNAME));
        assertEquals(1, database.setPropertyValue(DatabaseManager.PROPERTY_NAME_TEMPERATURE, "N"));
        assertEquals("N", new DatabaseManager(context).getPropertyValue(DatabaseManager.PROPERTY_NAME_TEMPERATURE));
        // An unknown name returns 0 where a known one returned 1, and it is not added: reading it
        // back still gives null.
        assertEquals(0, database.setPropertyValue("colour", "blue"));
        assertNull(database.getPropertyValue("colour"));
    }

    @Test
    public void credentialsAreEncryptedAndReadBack() throws Exception {
        EncryptionHelper helper = new EncryptionHelper();
        assertNull(helper.getCachedAccount(context));

        String once = helper.encrypt("secret");
        assertNotEquals(once, helper.encrypt("secret")); // a fresh IV each time
        assertEquals("secret", helper.decrypt(once));

        helper.cacheAccountUsername(context, "owner", "secret");
        // The username is stored in a form other than its plain text.
        assertNotEquals("owner", new DatabaseManager(context).getPropertyValue(DatabaseManager.PROPERTY_NAME_USERNAME));
        Account cached = helper.getCachedAccount(context);
        assertEquals("owner", cached.getUsername());
        assertEquals("secret", cached.getPassword());
    }
}
