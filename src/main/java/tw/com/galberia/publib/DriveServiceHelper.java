package tw.com.galberia.publib;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Google Drive calls for the VIP sync file. Each call runs on a background thread and is handed
 * back as a Task.
 */
public class DriveServiceHelper {
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Drive driveService;

    public DriveServiceHelper(Drive driveService) {
        this.driveService = driveService;
    }

    /**
     * The files the app can see, with id, name, description, createdTime and trashed.
     */
    public Task<FileList> queryFiles() {
        return Tasks.call(executor, () -> driveService.files().list()
                .setFields("files(id,name,description,createdTime,trashed)")
                .execute());
    }

    /**
     * Deletes every file called name, then creates a file called name with the description.
     */
    public Task<Void> delAndCreateFile(String name, String description) {
        return Tasks.call(executor, () -> {
            FileList list = driveService.files().list().setFields("files(id,name)").execute();
            for (File each : list.getFiles()) {
                if (name.equals(each.getName())) driveService.files().delete(each.getId()).execute();
            }
            File metadata = new File().setName(name).setDescription(description);
            driveService.files().create(metadata).setFields("id").execute();
            return null;
        });
    }
}
