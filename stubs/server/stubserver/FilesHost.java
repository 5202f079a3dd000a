/*
 * Part of the stand-in server: stands in for files.example, the app's placeholder host for the
 * Metra schedule download (transit/metra-update.zip, read by
 * MetraDatabaseHandler2.getUpdatedMetraDatabase). The zip holds the schedule database the app
 * opens, quicktrack-metra.db, made from the app's own asset database as it is now.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class FilesHost implements StubServer.Host {

    @Override
    public StubServer.Answer answer(StubServer.Request request) throws Exception {
        if (!request.path.equals("/transit/metra-update.zip")) {
            return StubServer.Answer.notFound();
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("quicktrack-metra.db"));
            out.write(MetraData.databaseBytes());
            out.closeEntry();
        }
        return new StubServer.Answer(200, "application/zip", zip.toByteArray());
    }
}
