/*
 * Connects the note and category data to the platform's key/value backup as a single entity named
 * "db". On backup, the serializer's JSON export is gzipped and its CRC32 is compared with the
 * checksum in the previous state file. The entity and the new checksum are written only when the
 * two differ. On restore, the entity bytes are gunzipped, parsed as JSON and handed to the
 * serializer's import. I/O, JSON and provider exceptions are logged and not rethrown, so the
 * backup framework never sees them.
 */
package belvotro.clipboard.library.backup;

import android.app.backup.BackupDataInputStream;
import android.app.backup.BackupDataOutput;
import android.app.backup.BackupHelper;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import belvotro.clipboard.ClipboardBackupAgent;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ClipboardBackupHelper implements BackupHelper {

    private final Context context;

    public ClipboardBackupHelper(Context context) {
        this.context = context;
    }

    // Writes the gzipped JSON export as the "db" entity when its checksum differs
    // from the one recorded in oldState, then records the new checksum in newState.
    @Override
    public void performBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
                              ParcelFileDescriptor newState) {
        // The full export is rebuilt and compressed on every run, because the change check works
        // on these bytes.
        byte[] buffer = createBackupBytes();

        // readChecksum yields 0 when the old state cannot be read, e.g. an empty state file, so
        // the data is written unless the new checksum is also 0.
        long prev = readChecksum(oldState);

        long cur = computeCrc(buffer);

        // If the previous checksum and current checksum are equal, then
        // there is a good chance that our data has not changed.
        if (prev != cur) {
            try {
                if (buffer != null) {
                    data.writeEntityHeader("db", buffer.length);
                    data.writeEntityData(buffer, buffer.length);
                }
                // Store the current checksum in the new state file.
                writeChecksum(newState, cur);
            } catch (IOException e) {
                Logger.getLogger(ClipboardBackupAgent.class.getName()).log(Level.SEVERE, null, e);
            }
        }


    }

    /**
     * Every restored entity goes to restoreData, whatever its key.
     */
    @Override
    public void restoreEntity(BackupDataInputStream data) {
        restoreData(data);
    }

    /**
     * State is written only by performBackup; nothing is recorded after a restore.
     */
    @Override
    public void writeNewStateDescription(ParcelFileDescriptor newState) {
    }

    /**
     * Reads the first 8 bytes of the state as a big-endian long; a short or empty file raises
     * EOFException, which is logged and turned into 0.
     */
    private long readChecksum(ParcelFileDescriptor oldState) {
        DataInputStream in = new DataInputStream(
                new FileInputStream(oldState.getFileDescriptor()));

        try {
            return in.readLong();
        } catch (IOException ex) {
            Logger.getLogger(ClipboardBackupAgent.class.getName()).log(Level.SEVERE, null, ex);
        }
        return 0L;
    }

    /**
     * The CRC32 of the compressed bytes, held in a long as an unsigned 32-bit value from 0 to
     * 4294967295.
     */
    private long computeCrc(byte[] buffer) {
        CRC32 crc = new CRC32();
        crc.update(buffer);
        return crc.getValue();
    }

    /**
     * The buffer is sized from the entity's reported size. The decompressed text is rejoined line
     * by line with newline separators, which JSON parsing accepts, and is held entirely in memory
     * before parsing.
     */
    private void restoreData(BackupDataInputStream data) {
        byte[] buffer = new byte[data.size()];
        BackupSerializer serializer = new BackupSerializer();
        try {
            data.read(buffer);
            GZIPInputStream gZip = new GZIPInputStream(new ByteArrayInputStream(buffer));
            BufferedReader bf = new BufferedReader(new InputStreamReader(gZip));
            String line;
            StringBuilder jsonString = new StringBuilder();
            while ((line = bf.readLine()) != null) {
                jsonString.append(line);
                jsonString.append('\n');
            }
            bf.close();
            gZip.close();
            JSONObject backup = new JSONObject(jsonString.toString());
            serializer.importBackup(context, backup);
        } catch (IOException | OperationApplicationException | RemoteException | JSONException ex) {
            Logger.getLogger(ClipboardBackupAgent.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Writes exactly 8 bytes in the layout readChecksum expects.
     */
    private void writeChecksum(ParcelFileDescriptor newState, long checksum) {
        DataOutputStream out = new DataOutputStream(
                new FileOutputStream(newState.getFileDescriptor()));
        try {
            out.writeLong(checksum);
        } catch (IOException ex) {
            Logger.getLogger(ClipboardBackupAgent.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns null when export or compression fails. The JSON text is encoded with the platform
     * default charset, matching the default the restore reader uses to decode it.
     */
    private byte[] createBackupBytes() {
        BackupSerializer serializer = new BackupSerializer();
        try {
            JSONObject backup = serializer.exportBackup(context);
            ByteArrayOutputStream buff = new ByteArrayOutputStream();
            GZIPOutputStream gZip = new GZIPOutputStream(buff);
            gZip.write(backup.toString().getBytes());
            gZip.finish();
            gZip.close();
            byte[] result = buff.toByteArray();
            buff.close();
            return result;
        } catch (JSONException | IOException ex) {
            Logger.getLogger(ClipboardBackupAgent.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

}
