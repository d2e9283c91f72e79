/*
 * Tests ClipboardBackupAgent in three ways: which helpers it registers depending on the cloud
 * backup option, what its "db" helper writes, and whether the written entity restores. A backup
 * pass writes its new state file, and the next pass reads that file as its old state; because of
 * this the second pass in the first test writes nothing. restore() counts on the agent's onRestore
 * to route entities to helpers by key, so an agent with no helpers ignores the data.
 */
package belvotro.clipboard;

import android.app.Application;
import android.app.backup.BackupDataOutput;
import android.app.backup.BackupHelper;
import android.database.Cursor;
import android.os.ParcelFileDescriptor;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowBackupDataOutput;
import org.robolectric.util.ReflectionHelpers;

import belvotro.clipboard.model.Preferences;
import belvotro.clipboard.model.contract.NoteContract;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Robolectric leaves the natives of BackupHelperDispatcher.performBackup (state-file headers)
 * unimplemented, so backups run through the helpers the agent registered, as its dispatcher hands
 * them; restores run through the agent's onRestore. The descriptors stay open: closing one needs
 * java.io opened to Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudBackupTest {

    /**
     * Gives each test fresh, empty files for the old state, the new state and the restore state,
     * and deletes them afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application application;

    @Before
    public void setUp() throws Exception {
        Ui.freshDatabase();
        application = RuntimeEnvironment.getApplication();
    }

    private static Map<String, BackupHelper> helpers(ClipboardBackupAgent agent) {
        // Reads the dispatcher's private helper map, keyed by the names the agent registered,
        // which the tests use both to check registration and to call a helper directly.
        return ReflectionHelpers.getField(agent.getDispatcher(), "mHelpers");
    }

    /** One backup pass of the helper registered under "db", as the dispatcher runs it. */
    private static List<BackupDataEntity> backup(ClipboardBackupAgent agent, File oldState, File newState) throws Exception {
        BackupDataOutput output = BackupDataOutputFactory.newInstance();
        // Setting the prefix "db" copies what the dispatcher does, so the helper's own key "db" is
        // written as "db:db".
        output.setKeyPrefix("db");
        // The old state is opened read-only. The new state is truncated so the helper writes it
        // from scratch, and the next pass can use it as its old state.
        helpers(agent).get("db").performBackup(ParcelFileDescriptor.open(oldState, ParcelFileDescriptor.MODE_READ_ONLY),
                output, ParcelFileDescriptor.open(newState, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_TRUNCATE));
        return ((ShadowBackupDataOutput) Shadow.extract(output)).getEntities();
    }

    private void restore(ClipboardBackupAgent agent, BackupDataEntity entity) throws Exception {
        // Passes app version 1 and a fresh temporary file as the new state; the input holds only
        // the given entity.
        agent.onRestore(BackupDataInputBuilder.newBuilder().addEntity(entity).build(), 1,
                ParcelFileDescriptor.open(folder.newFile(), ParcelFileDescriptor.MODE_READ_WRITE));
        Ui.idle();
    }

    private int notes() {
        Cursor cursor = application.getContentResolver().query(NoteContract.noteDirectoryUri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void notesAreBackedUpAsGzipJsonOnceAndRestored() throws Exception {
        ClipboardBackupAgent agent = Robolectric.buildBackupAgent(ClipboardBackupAgent.class).create().get();
        // Both the "db" and "prefs" helpers are registered when the cloud backup option keeps its
        // starting value; the order is the map's iteration order.
        assertEquals("[db, prefs]", helpers(agent).keySet().toString());

        File state = folder.newFile();
        // An empty old state file makes this a first backup, so the helper writes one entity.
        List<BackupDataEntity> entities = backup(agent, folder.newFile(), state);
        assertEquals(1, entities.size());
        BackupDataEntity entity = entities.get(0);
        assertEquals("db:db", entity.key());
        StringBuilder json = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(new ByteArrayInputStream(entity.data()))))) {
            for (String line; (line = reader.readLine()) != null; ) {
                json.append(line);
            }
        }
        // The uncompressed JSON holds the one note from the starting data.
        assertEquals(1, new JSONObject(json.toString()).getJSONArray("note").length());

        // No data changed since the first pass, so handing its state back in as the old state
        // produces no entities.
        assertTrue(backup(agent, state, folder.newFile()).isEmpty());

        restore(agent, entity);
        // Restore adds the backed-up note to the existing one: 1 + 1 = 2.
        assertEquals(2, notes());
    }

    @Test
    public void cloudBackupOffRegistersNoHelper() throws Exception {
        new Preferences(application).setBoolean(R.string.opt_cloud_backup, false);
        ClipboardBackupAgent agent = Robolectric.buildBackupAgent(ClipboardBackupAgent.class).create().get();
        // With the option off the agent registers nothing, so the garbage entity below has no
        // helper to reach and the note count stays at 1.
        assertTrue(helpers(agent).isEmpty());

        restore(agent, BackupDataEntity.create("db:db", new byte[]{1, 2, 3}));
        assertEquals(1, notes());
    }
}
