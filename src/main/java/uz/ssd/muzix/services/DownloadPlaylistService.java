/*
 * Downloads the songs of a stored offline playlist, one track at a time, into app-specific
 * external storage. Progress is shown in a notification and reported by broadcasts on
 * "uz.ssd.muzix.downloadaudioreceiver". onHandleIntent loads the playlist and the count of tracks
 * already playable, creates the directory, shows the notification and calls downloadNextTrack.
 * That method fetches the song at trackIndex, sets or clears its path in OfflineSourceStore, then
 * calls itself for the next index. The fields carry the playlist, index, notification and
 * connection across these calls, and a "stopDownload" preference equal to the playlist id ends the
 * run.
 */
package uz.ssd.muzix.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import uz.ssd.muzix.data.OfflineSourceStore;
import uz.ssd.muzix.model.Playlist;
import uz.ssd.muzix.model.Song;
import uz.ssd.muzix.receiver.StopDownloadPlaylistReceiver;
import uz.ssd.muzix.util.MuzixUtils;

public class DownloadPlaylistService extends IntentService {
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private Playlist playlist;
    private File playlistDir;
    private int playlistId;
    /**
     * trackIndex is the position in playlist.getSongs() being fetched. completedOffset is added to
     * it and to the list size, so counts include tracks stored before this run.
     */
    private int trackIndex, completedOffset;
    /**
     * Kept as a field so downloadNextTrack can disconnect the previous track's connection on entry
     * and when a stop is handled.
     */
    private HttpURLConnection connection = null;

    public DownloadPlaylistService() {
        super("DownloadPlaylistService");
    }

    /**
     * A failed delete is logged only when the file still exists, so a path that was never written
     * passes silently.
     */
    private void removeOldFile(String path) {
        File oldFile = new File(path);
        if (!oldFile.delete()) {
            if (oldFile.exists()) {
                Log.d("MUZIX", "Old file delete failed");
            }
        }
    }

    /**
     * Builds the notification that downloadNextTrack later updates for progress, so it must run
     * before the first download. It reads playlist and completedOffset, so both must already be
     * set.
     */
    private void showNotification(int id, String name) {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(DownloadPlaylistService.this, StopDownloadPlaylistReceiver.class);
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        // Request code 0 with FLAG_UPDATE_CURRENT makes a newer call replace the extras, so the
        // pause action carries the latest id and name.
        PendingIntent notificationStopIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String notificationTitle = "Скачивается \"" + name + "\"";
        String notificationTxt = "Плейлист \"" + name + "\"";
        // PrepareAutoDownloadService passes an empty name, which selects this wording instead of a
        // playlist title.
        if (name.isEmpty()) {
            notificationTitle = "Докачиваются композиции";
            notificationTxt = "Докачиваем в плейлист";
        }
        notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSubText(notificationTitle);
        notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
        notificationBuilder.setContentTitle(notificationTxt);
        notificationBuilder.setContentText("Кол-во композиций " + (playlist.getSongs().size() + completedOffset));
        // Stays indeterminate until the first chunk of the first track is read.
        notificationBuilder.setProgress(100, 0, true);
        notificationBuilder.addAction(android.R.drawable.ic_menu_close_clear_cancel, "Приостановить", notificationStopIntent);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationManager.notify(id, notificationBuilder.build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // If the process is killed, the system restarts the service with the last intent, so the
        // download begins again from onHandleIntent.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (connection != null)
            connection = null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // -1 marks a missing id, and such an intent is ignored.
        playlistId = intent.getIntExtra("id", -1);
        if (playlistId > -1) {
            // These fields outlive a single intent; a later intent for another playlist, delivered
            // to this same instance, loads that playlist.
            if (playlist == null || playlist.getId() != playlistId) {
                playlist = new OfflineSourceStore(this).getSource(playlistId);
                completedOffset = new OfflineSourceStore(this).getPlayableTrackCount(playlistId);
                if (playlist != null && playlist.getSongs().size() > 0) {
                    trackIndex = 0;
                    // mkdirs also returns false when the directory already exists, so the log line
                    // below does not by itself mean failure.
                    playlistDir = new File(getExternalFilesDir(null) + "/playlists/" + playlistId);
                    if (!playlistDir.mkdirs())
                        Log.d("MUZIX", "Directory not created");
                    showNotification(playlistId, intent.getStringExtra("name"));
                    downloadNextTrack();
                } else {
                    // Sent when the store has no such source or the source has no songs.
                    Intent broadcast = new Intent("uz.ssd.muzix.downloadaudioreceiver");
                    broadcast.putExtra("action", "FAILED");
                    sendBroadcast(broadcast);
                    stopSelf();
                }
            }
        }
    }

    /**
     * Each outcome for a track (stored, skipped, stopped or failed with IOException) sets or
     * clears that track's path before moving on. Unless stopped, it recurses with trackIndex + 1,
     * so a playlist of n songs reaches the DONE branch after n nested calls.
     */
    private void downloadNextTrack() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
        // Equivalent to trackIndex < size; reaching the size means every track has been tried.
        if (trackIndex <= playlist.getSongs().size() - 1) {
            try {
                Intent broadcast = new Intent("uz.ssd.muzix.downloadaudioreceiver");
                broadcast.putExtra("action", "START");
                broadcast.putExtra("sourceID", playlistId);
                broadcast.putExtra("track", playlist.getSongs().get(trackIndex));
                // Example: with 3 already stored and trackIndex 2, this reports 5.
                broadcast.putExtra("downloadedCount", completedOffset + trackIndex);
                broadcast.putExtra("totalCount", playlist.getSongs().size() + completedOffset);
                sendBroadcast(broadcast);
                // The download address is read from the song's getStreamUrl().
                URL url = new URL(playlist.getSongs().get(trackIndex).getStreamUrl());
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setUseCaches(false);
                connection.connect();
                // getContentLength returns -1 when the server sends no length. Such a track, like
                // an empty one, is skipped, and this also keeps the progress division below from
                // dividing by zero.
                int fileLength = connection.getContentLength();
                if (fileLength > 0) {
                    int responseCode;
                    try {
                        responseCode = connection.getResponseCode();
                    } catch (IOException e) {
                        // a failed first attempt is retried once
                        responseCode = connection.getResponseCode();
                    }
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // Files are named by the MD5 of the song id, so downloading the same song
                        // again writes to the same path.
                        String fileName = playlistDir + "/" + MuzixUtils.md5(String.valueOf(playlist.getSongs().get(trackIndex).getId()));
                        InputStream input = new BufferedInputStream(connection.getInputStream());
                        OutputStream output = new FileOutputStream(fileName);
                        byte data[] = new byte[1024];
                        long total = 0;
                        int count;
                        int progress = 0;
                        int prevProgress = -1;
                        boolean isStopped = false;
                        while ((count = input.read(data)) != -1) {
                            // Checked before each chunk is written, so a stop request leaves a
                            // partial file that is deleted below.
                            if (MuzixUtils.getPref(this, "stopDownload").equals((String.valueOf(playlistId)))) {
                                isStopped = true;
                                break;
                            }
                            total += count;
                            // Example: with fileLength 2048, after the first 1024-byte read total
                            // is 1024 and progress is 50. The notification is rebuilt only when
                            // this integer percentage changes.
                            progress = (int) ((total * 100) / fileLength);
                            if (prevProgress != progress) {
                                // The first number counts only finished tracks, not the one in
                                // progress.
                                notificationBuilder.setContentText("Скачано " + (completedOffset + trackIndex) + " из " + (playlist.getSongs().size() + completedOffset));
                                notificationBuilder.setProgress(100, progress, false);
                                notificationManager.notify(playlistId, notificationBuilder.build());
                                prevProgress = progress;
                            }
                            output.write(data, 0, count);
                        }
                        output.flush();
                        output.close();
                        input.close();
                        Song song = playlist.getSongs().get(trackIndex);
                        // A stopped track loses its file and its stored path, so the store does
                        // not point at a partial file.
                        if (isStopped) {
                            removeOldFile(fileName);
                            new OfflineSourceStore(DownloadPlaylistService.this).clearTrackPath(song.getParentId(), song.getId());
                        } else {
                            new OfflineSourceStore(DownloadPlaylistService.this).updateTrackPath(song.getParentId(), song.getId(), fileName);
                        }
                        // The preference is read again after the track. If it is set, it is reset
                        // to null, END is broadcast and the notification is removed.
                        if (!MuzixUtils.getPref(this, "stopDownload").equals((String.valueOf(playlistId)))) {
                            trackIndex++;
                            downloadNextTrack();
                        } else {
                            MuzixUtils.putPref(this, "stopDownload", null);
                            if (connection != null) {
                                connection.disconnect();
                                connection = null;
                            }
                            broadcast = new Intent("uz.ssd.muzix.downloadaudioreceiver");
                            broadcast.putExtra("action", "END");
                            broadcast.putExtra("sourceID", playlistId);
                            sendBroadcast(broadcast);
                            notificationManager.cancel(playlistId);
                            stopSelf();
                        }
                    } else {
                        // A status other than 200 skips the track with its path cleared.
                        Song song = playlist.getSongs().get(trackIndex);
                        new OfflineSourceStore(DownloadPlaylistService.this).clearTrackPath(song.getParentId(), song.getId());
                        if (!MuzixUtils.getPref(this, "stopDownload").equals((String.valueOf(playlistId)))) {
                            trackIndex++;
                            downloadNextTrack();
                        } else {
                            MuzixUtils.putPref(this, "stopDownload", null);
                            if (connection != null) {
                                connection.disconnect();
                                connection = null;
                            }
                            broadcast = new Intent("uz.ssd.muzix.downloadaudioreceiver");
                            broadcast.putExtra("action", "END");
                            broadcast.putExtra("sourceID", playlistId);
                            sendBroadcast(broadcast);
                            notificationManager.cancel(playlistId);
                            stopSelf();
                        }
                    }
                } else {
                    // A missing or zero content length skips the track the same way.
                    Song song = playlist.getSongs().get(trackIndex);
                    new OfflineSourceStore(DownloadPlaylistService.this).clearTrackPath(song.getParentId(), song.getId());
                    if (!MuzixUtils.getPref(this, "stopDownload").equals((String.valueOf(playlistId)))) {
                        trackIndex++;
                        downloadNextTrack();
                    } else {
                        MuzixUtils.putPref(this, "stopDownload", null);
                        if (connection != null) {
                            connection.disconnect();
                            connection = null;
                        }
                        broadcast = new Intent("uz.ssd.muzix.downloadaudioreceiver");
                        broadcast.putExtra("action", "END");
                        broadcast.putExtra("sourceID", playlistId);
                        sendBroadcast(broadcast);
                        notificationManager.cancel(playlistId);
                        stopSelf();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // On an I/O failure the partial file, if any, is removed and the next track is
                // tried. This path does not check the stop preference.
                removeOldFile(playlistDir + "/" + MuzixUtils.md5(String.valueOf(playlist.getSongs().get(trackIndex).getId())));
                Song song = playlist.getSongs().get(trackIndex);
                new OfflineSourceStore(DownloadPlaylistService.this).clearTrackPath(song.getParentId(), song.getId());
                trackIndex++;
                downloadNextTrack();
            }
        } else {
            // All tracks have been tried: the stop preference is reset, DONE is broadcast and the
            // notification is removed.
            MuzixUtils.putPref(this, "stopDownload", null);
            Intent broadcast = new Intent("uz.ssd.muzix.downloadaudioreceiver");
            broadcast.putExtra("action", "DONE");
            broadcast.putExtra("sourceID", playlistId);
            sendBroadcast(broadcast);
            notificationManager.cancel(playlistId);
            stopSelf();
        }
    }

}
