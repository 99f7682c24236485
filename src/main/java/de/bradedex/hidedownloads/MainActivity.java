/*
 * Lets the user hide or show the public Downloads folder from media apps with one switch. The
 * switch state mirrors whether a ".nomedia" file exists in that folder, read at creation and again
 * after every click. With write permission, a click either creates the marker and renames the
 * folder's direct .mp4 and .jpg entries to a ".hiddenDownload" form, or deletes the marker and
 * renames them back. Without permission, a click only asks for it.
 */
package de.bradedex.hidedownloads;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Switch;
import android.widget.Toast;

import java.io.File;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final Switch hideDownloads = findViewById(R.id.switch1);

        // The marker file and the rename loops both build their paths from this one Downloads
        // path.
        final String downloadsPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
        final File noMediaFile = new File(downloadsPath + "/.nomedia");
        final File downloadsDir = new File(downloadsPath);

        // The initial switch position comes from the marker file alone; no renamed files are
        // inspected.
        if (noMediaFile.exists()) {
            hideDownloads.setChecked(true);
        } else {
            hideDownloads.setChecked(false);
        }

        hideDownloads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(MainActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    // The request is made only when no rationale is expected, so a click in the
                    // other case changes no files.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        // The request code 1 is passed without any result callback in this class;
                        // the final check below still resets the switch to the current file state.
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                1);
                    }
                } else {
                    // Permission has already been granted

                    if (noMediaFile.exists()) {
                        noMediaFile.delete();
                        Toast.makeText(MainActivity.this, MainActivity.this.getResources().getText(R.string.toastTextShow), Toast.LENGTH_SHORT).show();

                        // rename hidden downloads files back to their original extension
                        File[] files = downloadsDir.listFiles();
                        if (files != null) {
                            for (File file : files) {
                                String filePath;
                                String filename = file.getName();

                                // Only the name changes, for example "clip.hiddenDownloadmp4"
                                // becomes "clip.mp4" and "a.hiddenDownloadJPG" becomes "a.JPG".
                                filePath = downloadsPath + "/" + filename.replaceAll("(?i)hiddenDownload(mp4)", "$1");
                                // The target is built from the original name, so a name without
                                // the pattern maps to its own path.
                                File toRename = new File(filePath);
                                file.renameTo(toRename);

                                filePath = downloadsPath + "/" + filename.replaceAll("(?i)hiddenDownload(jpg)", "$1");
                                toRename = new File(filePath);
                                file.renameTo(toRename);
                            }
                        }
                    } else {
                        try {
                            // If the marker cannot be created, the switch is unchecked and no file
                            // is renamed.
                            noMediaFile.createNewFile();
                        } catch (Exception e) {
                            e.printStackTrace();
                            hideDownloads.setChecked(false);
                            return;
                        }
                        Toast.makeText(MainActivity.this, MainActivity.this.getResources().getText(R.string.toastTextHide), Toast.LENGTH_SHORT).show();

                        // rename downloads files so that media scanners skip them
                        File[] files = downloadsDir.listFiles();
                        if (files != null) {
                            for (File file : files) {
                                String filePath;
                                String filename = file.getName();

                                // The pattern is anchored to the end and keeps the extension's
                                // case, so "a.JPG" becomes "a.hiddenDownloadJPG" and "clip.mp4"
                                // becomes "clip.hiddenDownloadmp4", while "mp4.txt" is left alone.
                                filePath = downloadsPath + "/" + filename.replaceAll("(?i)\\.(mp4)$", ".hiddenDownload$1");
                                File toRename = new File(filePath);
                                file.renameTo(toRename);

                                // Both renames start from the same original File, so a file
                                // already renamed as .mp4 is not renamed again here.
                                filePath = downloadsPath + "/" + filename.replaceAll("(?i)\\.(jpg)$", ".hiddenDownload$1");
                                toRename = new File(filePath);
                                file.renameTo(toRename);
                            }
                        }
                    }
                }
                // The switch is set from the file system after every click, so a denied or failed
                // action leaves it matching the real state.
                if (noMediaFile.exists()) {
                    hideDownloads.setChecked(true);
                } else {
                    hideDownloads.setChecked(false);
                }
            }
        });
    }
}
