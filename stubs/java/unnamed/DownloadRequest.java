// Stand-in for PRDownloader's download request: one HTTP GET into dir/name, paused and resumed by Range.
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRequest {

    public static class Builder {
        private final String url, dir, name;

        Builder(String url, String dir, String name) {
            this.url = url;
            this.dir = dir;
            this.name = name;
        }

        public DownloadRequest build() {
            return new DownloadRequest(url, new File(dir, name));
        }
    }

    private final String url;
    private final File file, part;
    private OnStartListener onStart;
    private OnPauseListener onPause;
    private OnCancelListener onCancel;
    private OnProgressListener onProgress;
    private DownloadListener listener;
    private int id;
    volatile DownloadStatus status = DownloadStatus.UNKNOWN;
    /** Bumped on every start, pause and cancel: a transfer thread goes on only while its number is current. */
    private volatile int run;
    private volatile HttpURLConnection connection;
    private Thread worker;

    DownloadRequest(String url, File file) {
        this.url = url;
        this.file = file;
        this.part = new File(file.getPath() + ".part");
    }

    public DownloadRequest setOnStartListener(OnStartListener listener) {
        onStart = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        onPause = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        onCancel = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgress = listener;
        return this;
    }

    /** Starts from the first byte; the id is the one DownloadManager's getStatus, pause and resume take. */
    public int start(DownloadListener listener) {
        this.listener = listener;
        part.delete();
        // Each start takes the next number from a counter, so starting the same url, folder and
        // name again gives a new id, unlike PRDownloader, which derives the id from the url,
        // folder and file name.
        id = DownloadManager.add(this);
        transfer();
        return id;
    }

    void pause() {
        if (status == DownloadStatus.RUNNING) {
            stop(DownloadStatus.PAUSED);
            DownloadManager.post(() -> {
                if (onPause != null) {
                    onPause.onPause();
                }
            });
        }
    }

    void resume() {
        if (status == DownloadStatus.PAUSED) {
            transfer();
        }
    }

    void cancel() {
        if (status == DownloadStatus.RUNNING || status == DownloadStatus.PAUSED) {
            stop(DownloadStatus.CANCELLED);
            part.delete();
            DownloadManager.post(() -> {
                if (onCancel != null) {
                    onCancel.onCancel();
                }
            });
        }
    }

    private void stop(DownloadStatus to) {
        status = to;
        run++;
        HttpURLConnection current = connection;
        if (current != null) {
            current.disconnect();
        }
    }

    /** Goes on from the bytes already in the part file, after the previous transfer thread has ended. */
    private void transfer() {
        status = DownloadStatus.RUNNING;
        final int mine = ++run;
        final Thread previous = worker;
        worker = new Thread(() -> {
            try {
                if (previous != null) {
                    previous.join();
                }
            } catch (InterruptedException e) {
                return;
            }
            copy(mine);
        }, "download-" + id);
        worker.start();
    }

    private void copy(final int mine) {
        HttpURLConnection c = null;
        try {
            long done = part.length();
            c = (HttpURLConnection) new URL(url).openConnection();
            connection = c;
            if (mine != run) {
                return;
            }
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            if (done > 0) {
                c.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = c.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                done = 0; // the whole file came back: the server took no Range
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            long length = c.getContentLengthLong();
            final long total = length < 0 ? -1 : done + length;
            DownloadManager.post(() -> {
                if (mine == run && onStart != null) {
                    onStart.onStart();
                }
            });
            part.getParentFile().mkdirs();
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(part, done > 0)) {
                byte[] buffer = new byte[16 * 1024];
                long shownAt = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    if (mine != run) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    long now = System.nanoTime() / 1000000;
                    if (total > 0 && (now - shownAt >= 100 || done == total)) {
                        shownAt = now;
                        final Progress progress = new Progress(done, total);
                        DownloadManager.post(() -> {
                            if (mine == run && onProgress != null) {
                                onProgress.onProgress(progress);
                            }
                        });
                    }
                }
            }
            if (mine != run) {
                return;
            }
            file.delete();
            if (!part.renameTo(file)) {
                throw new IOException("Cannot rename " + part + " to " + file);
            }
            finish(mine, null);
        } catch (IOException | RuntimeException e) {
            finish(mine, e);
        } finally {
            if (c != null) {
                c.disconnect();
            }
            if (status == DownloadStatus.CANCELLED) {
                part.delete();
            }
        }
    }

    /** Reports the end on the main thread, unless the transfer was paused or cancelled meanwhile. */
    private void finish(final int mine, final Exception error) {
        DownloadManager.post(() -> {
            if (mine != run) {
                return;
            }
            DownloadManager.remove(id);
            if (listener == null) {
                return;
            }
            if (error == null) {
                listener.onComplete();
            } else {
                listener.onError(new DownloadError(error));
            }
        });
    }
}
