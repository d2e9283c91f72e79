/*
 * Runs backup jobs one intent at a time on a worker thread. "export" writes the JSON that
 * BackupSerializer produces, gzip-compressed, into a new timestamped file. "import" reads such a
 * file back and hands the parsed JSON to BackupSerializer, and "check" reports whether a job is
 * running. Each job sets busy, broadcasts a start action, and ends with a "notify" broadcast whose
 * result code BackupActivity turns into a toast.
 */
package belvotro.clipboard;

import android.app.IntentService;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import belvotro.clipboard.library.backup.BackupSerializer;
import belvotro.clipboard.model.AppSettings;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class BackupService extends IntentService
{
    /**
     * True from a job's start broadcast until its result broadcast. Only the reply to "check"
     * reads it.
     */
    protected Boolean busy = false;

    public BackupService()
    {
        super("backup_service");
    }

    private synchronized void broadcastStatus()
    {
        Intent lo_intent = new Intent("notify_status");
        lo_intent.putExtra("status", busy);

        sendLocalBroadcast(lo_intent);
    }

    private void sendLocalBroadcast(final Intent lo_intent)
    {
        LocalBroadcastManager.getInstance(this).sendBroadcast(lo_intent);
    }

    private void importBackup(String fileName)
    {
        busy = true;
        sendLocalBroadcast(new Intent("start_import"));

        Intent lo_intent = new Intent("notify");
        BackupSerializer lo_restorer = new BackupSerializer();

        try (FileInputStream lo_fileInputStream = new FileInputStream(fileName)) {
            // Buffering sits under the gzip stream, so decompression reads the file in blocks.
            GZIPInputStream lo_gzipInputStream = new GZIPInputStream(new BufferedInputStream(lo_fileInputStream));

            // Decoded with the platform default charset, the same charset export encodes with.
            BufferedReader lo_reader = new BufferedReader(new InputStreamReader(lo_gzipInputStream));
            String ls_line;
            StringBuilder lo_stringBuilder = new StringBuilder();

            // readLine drops line ends and the loop puts a newline back after each line. JSON only
            // allows raw newlines as whitespace between tokens, so the parsed data is unchanged.
            while ((ls_line = lo_reader.readLine()) != null) {
                lo_stringBuilder.append(ls_line).append('\n');
            }

            lo_reader.close();
            lo_gzipInputStream.close();

            JSONObject lo_dump = new JSONObject(lo_stringBuilder.toString());

            lo_restorer.importBackup(this, lo_dump);
            // Import codes: 200 means done, 205 means a read error or a failed batch operation,
            // and 210 means bad JSON or a remote failure.
            lo_intent.putExtra("result", 200);

            Thread.sleep(100);

        } catch (IOException e) {
            lo_intent.putExtra("result", 205);
        } catch (JSONException e) {
            lo_intent.putExtra("result", 210);
        } catch (RemoteException e) {
            lo_intent.putExtra("result", 210);
        } catch (OperationApplicationException e) {
            lo_intent.putExtra("result", 205);
        } catch (InterruptedException e) {

        }

        // Sent after success and after each caught failure, so the activity closes its progress
        // dialog.
        sendLocalBroadcast(lo_intent);

        busy = false;
    }

    @Override
    protected void onHandleIntent(final Intent lo_intent)
    {
        String ls_path;
        File lo_result;

        // Each intent carries one action, so at most one of the three branches below runs.
        if (lo_intent.getAction().equals("export")) {
            Bundle lo_extras = lo_intent.getExtras();
            // This is the folder chosen by BackupActivity; the file name itself is built here.
            final String ls_pathName = lo_extras.getString("path");

            busy = true;
            sendLocalBroadcast(new Intent("start_export"));

            Intent lo_intentResult = new Intent("notify");

            BackupSerializer lo_restorer = new BackupSerializer();
            JSONObject lo_dump;

            try {
                lo_dump = lo_restorer.exportBackup(this);

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                // Local time as yyyyMMdd_HHmmss, so the file is named backup_yyyyMMdd_HHmmss with
                // the extension from AppSettings.
                ls_path = simpleDateFormat.format(new Date());

                lo_result = new File(ls_pathName, "backup_" + ls_path + "." + AppSettings.BACKUP_EXTENSION);

                try (FileOutputStream lo_outputStream = new FileOutputStream(lo_result)) {
                    GZIPOutputStream lo_gzipOutputStream = new GZIPOutputStream(lo_outputStream);

                    // Encoded with the platform default charset, matching the reader used for
                    // import.
                    lo_gzipOutputStream.write(lo_dump.toString().getBytes());

                    // finish flushes the remaining compressed data and writes the gzip trailer
                    // before the streams close.
                    lo_gzipOutputStream.finish();
                    lo_gzipOutputStream.close();
                    lo_outputStream.close();
                }

                lo_intentResult.putExtra("file_name", lo_result.getAbsolutePath());
                // Export codes: 100 means saved, 110 means a file error, and 105 means the data
                // could not be turned into JSON.
                lo_intentResult.putExtra("result", 100);

                Thread.sleep(100);

            } catch (FileNotFoundException e) {
                lo_intentResult.putExtra("result", 110);
            } catch (IOException e) {
                lo_intentResult.putExtra("result", 110);
            } catch (JSONException e) {
                lo_intentResult.putExtra("result", 105);
            } catch (InterruptedException e) {

            }

            sendLocalBroadcast(lo_intentResult);

            busy = false;
        }

        if (lo_intent.getAction().equals("import")) {
            Bundle lo_extras = lo_intent.getExtras();
            importBackup(lo_extras.getString("file_name"));
        }

        if (lo_intent.getAction().equals("check")) {
            broadcastStatus();
        }
    }
}
