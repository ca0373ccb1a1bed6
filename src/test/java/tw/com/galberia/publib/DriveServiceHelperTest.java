/*
 * Runs DriveServiceHelper through a real Drive client whose root URL points at a local
 * DriveStandInServer. The test seeds two files named vip.sync and one other file, then has the
 * helper replace the sync file. It then queries the files and checks that the only vip.sync left
 * is new and that its description decodes with the same key. await blocks on the helper's Tasks
 * from a worker thread.
 */
package tw.com.galberia.publib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import standin.drive.DriveStandInServer;

/**
 * DriveServiceHelper as ActivityVip's sync calls it, against the local Drive stand-in: the sync file
 * is replaced by one carrying the XOR-encoded description, and the query reads it back.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveServiceHelperTest {
    private final DriveStandInServer server;
    private final Drive drive;

    public DriveServiceHelperTest() throws Exception {
        server = new DriveStandInServer();
        // The null request initializer sends no credentials.
        drive = new Drive.Builder(new NetHttpTransport(), new GsonFactory(), null)
                .setRootUrl(server.getRootUrl()).setApplicationName("test").build();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Tasks.await refuses the main thread, which is the test's own thread under Robolectric. */
    private static <T> T await(Task<T> task) throws Exception {
        // A new single thread is used for each wait and shut down in finally. get() rethrows a
        // task failure as ExecutionException, and a timeout after 10 seconds fails the same way.
        ExecutorService waiter = Executors.newSingleThreadExecutor();
        try {
            return waiter.submit(() -> Tasks.await(task, 10, TimeUnit.SECONDS)).get();
        } finally {
            waiter.shutdown();
        }
    }

    @Test
    public void delAndCreateFileReplacesTheSyncFileAndQueryReadsItBack() throws Exception {
        // Two earlier sync files of one name and a file of another name.
        drive.files().create(new File().setName("vip.sync").setDescription("old 1")).execute();
        drive.files().create(new File().setName("vip.sync").setDescription("old 2")).execute();
        drive.files().create(new File().setName("other").setDescription("kept")).execute();

        String accountId = "104857600123456789012";
        // The account id is the key, and decode needs the same one to read the description back.
        String desc = PubTool.StringXORer.encode("1767225599000|1798761599000", accountId);
        DriveServiceHelper helper = new DriveServiceHelper(drive);
        // Waiting ensures the deletes and the create are done before the query runs.
        await(helper.delAndCreateFile("vip.sync", desc));

        FileList list = await(helper.queryFiles());
        Map<String, File> byName = new HashMap<>();
        for (File f : list.getFiles()) byName.put(f.getName(), f);
        // Two means both old vip.sync files are gone, one new one exists and "other" is untouched.
        assertEquals(2, list.getFiles().size());
        assertEquals("kept", byName.get("other").getDescription());
        File sync = byName.get("vip.sync");
        assertNotNull(sync.getId());
        assertNotNull(sync.getCreatedTime());
        assertFalse(sync.getTrashed());
        // The round trip proves the stored description is the encoded one from the helper.
        assertEquals("1767225599000|1798761599000", PubTool.StringXORer.decode(sync.getDescription(), accountId));
    }
}
