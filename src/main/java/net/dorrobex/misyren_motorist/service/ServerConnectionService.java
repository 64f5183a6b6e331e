/*
 * Keeps a long-lived SSL connection to a server and feeds it the tiles found by a tile detector.
 * Starting the service runs a handshake on a dedicated write thread: it signs on, reads a tile-set
 * message and turns it into a tile-set collection, from which the UI thread builds or replaces the
 * detector. Each new tile the detector reports is sent as a status message on the write thread. A
 * separate read thread then blocks for position messages, processes them, broadcasts their
 * latitude and longitude and waits for the next. Both threads share the socket, the running flag
 * and the last sent tile, and a read or write error closes the socket so the next tile reconnects.
 */
package net.dorrobex.misyren_motorist.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import bolts.Continuation;
import bolts.Task;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import net.dorrobex.appslib.message_processing.MessageProcessor;
import net.dorrobex.appslib.threading.AndroidExecutors;
import net.dorrobex.appslib.util.BRLog;
import net.dorrobex.appslib.util.ServerConnectionHelper;
import net.dorrobex.javacommon.encoding.DataDecoder;
import net.dorrobex.javacommon.encoding.DataEncoder;
import net.dorrobex.javacommon.encoding.DataEncodingException;
import net.dorrobex.javacommon.encoding.DataInputStreamDecoder;
import net.dorrobex.javacommon.encoding.DataOutputStreamEncoder;
import net.dorrobex.javacommon.messages.UserActiveMessage;
import net.dorrobex.javacommon.messages.UserMessageDecoder;
import net.dorrobex.javacommon.messages.UserMessageFactory;
import net.dorrobex.javacommon.messages.UserTileMessage;
import net.dorrobex.misyren_motorist.BuildConfig;
import net.dorrobex.misyren_motorist.bluetooth.DeviceSettings;
import net.dorrobex.misyren_motorist.message_processing.UserMessageProcessors;
import net.dorrobex.misyren_motorist.tile_detection.TileDetector;
import net.dorrobex.misyren_motorist.tile_detection.models2.TileSetCollection;
import net.dorrobex.misyren_motorist.util.MotoristServerConnectionHelper;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EService;

@EService
public class ServerConnectionService extends Service implements TileDetector.Callbacks {
    /**
     * Action of the broadcast sent from onNewUserActiveMessage; receivers match on this string.
     */
    public static final String RESPONDER_BR =
            "net.dorrobex.misyren.motorist.service.ServerConnectionService";
    private final static BRLog log = new BRLog(ServerConnectionService.class.getSimpleName());

    /**
     * One intent is reused for every broadcast; its lat and lng extras are overwritten each time
     * rather than rebuilt.
     */
    Intent bi = new Intent(RESPONDER_BR);
    /**
     * Replaced by start only when the handshake returns a collection with a different id; stopped
     * in onDestroy.
     */
    private TileDetector detector;
    /**
     * Set true by onStartCommand or the binder's start, and false only in onDestroy; connecting,
     * building a detector and reading all check it first.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);

    private MessageProcessor<UserActiveMessage, ?> mUserMessageProcessor;

    private MessageProcessor<UserTileMessage, TileSetCollection> mUserTileMessageProcessor;

    private ServerConnectionHelper mHelper;

    /**
     * Null whenever no connection is open; handshake connects only when it is null, and
     * closeSocket sets it back.
     */
    private Socket mSocket;

    private UserMessageDecoder mUserMessageDecoder;

    private UserMessageFactory mFactory;

    /**
     * The write looper runs handshakes, tile sends and socket closing; the read looper runs the
     * blocking reads of position messages, so a read waiting on the server does not hold up
     * writes.
     */
    private Looper mWriteLooper;
    private Handler mWriteHandler;

    private Looper mReadLooper;
    private Handler mReadHandler;

    @App
    protected net.dorrobex.misyren_motorist.App app;

    /**
     * Created on the thread that builds the service, so the periodic restart runs on that thread's
     * looper.
     */
    private Handler tHandler = new Handler();
    /**
     * 5 * 60 * 1000 = 300000 ms, so a restart is requested every five minutes.
     */
    private final static int RESTART_TIME = 5 * 60 * 1000;
    /**
     * Last tile number written to the current socket; null means nothing has been sent since
     * connecting, so the first tile always goes out.
     */
    private Integer lastTileSent = null;

    private Runnable tUpdateTask = new Runnable() {
        @Override
        public void run() {
            // Runs every RESTART_TIME, first scheduled in onCreate and cancelled in onDestroy.
            app.getServerConnectionBinder().restartConnectionService();

            // Dropping any queued copy before posting keeps exactly one run pending.
            tHandler.removeCallbacks(tUpdateTask);
            tHandler.postDelayed(tUpdateTask, RESTART_TIME);
        }
    };

    /**
     * Each handler is created once; a repeat call finds both non-null and does nothing.
     */
    private void initHandler() {
        if (mWriteHandler == null) {
            final HandlerThread ht = new HandlerThread("Server Connection write");
            ht.start();
            mWriteLooper = ht.getLooper();
            mWriteHandler = new Handler(mWriteLooper);

            log.v("mWriteHandler Created");
        }
        if (mReadHandler == null) {
            final HandlerThread ht = new HandlerThread("Server Connection read");
            ht.start();
            mReadLooper = ht.getLooper();
            mReadHandler = new Handler(mReadLooper);

            log.v("mReadHandler Created");
        }

    }

    protected <V> Task<V> taskWriteThread(Callable<V> callable) {
        // Already on the write thread, the callable runs at once on this thread instead of being
        // queued behind itself; otherwise it is queued on the write handler, so every socket write
        // happens on that one thread.
        return (Looper.myLooper() == mWriteLooper) ?
                Task.call(callable) :
                Task.call(callable, AndroidExecutors.forHandler(mWriteHandler));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Factories and processors must exist before start, which the handshake depends on;
        // initFactories throws if run twice.
        initFactories(this);
        initHandler();
        tHandler.postDelayed(tUpdateTask, RESTART_TIME);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        log.v("start command");
        // Set before start, since the handshake and the detector step both do nothing while
        // running is false.
        running.set(true);

        start();

        // START_STICKY asks the system to recreate the service if it is killed, and onStartCommand
        // then runs again.
        return START_STICKY;
    }

    public Task<Void> start() {
        // The handshake runs on the write thread; onSuccess skips the continuation if it faulted,
        // and the detector work happens on the UI thread.
        return handshake()
                .onSuccess(new Continuation<TileSetCollection, Void>() {
                    @Override
                    public Void then(Task<TileSetCollection> task) throws Exception {
                        // A null result (a socket already open, or a failed handshake) leaves the
                        // detector as it is.
                        if (running.get() && task.getResult() != null) {

                            long tscId = task.getResult().id();
                            TileDetector tmpDetector = detector;
                            // Example: a detector on collection 3 and a handshake returning
                            // collection 5 stops the old detector and builds a new one for 5; if
                            // both are 5, the detector is kept.
                            if (tmpDetector != null && tmpDetector.getTileSetCollectionId() != tscId) {
                                tmpDetector.stop();
                                tmpDetector = null;
                            }

                            if (running.get() && tmpDetector == null) {
                                tmpDetector = new TileDetector(
                                        ServerConnectionService.this,
                                        tscId);
                                tmpDetector.start();
                                tmpDetector.setCallback(ServerConnectionService.this);
                            }

                            detector = tmpDetector;
                        }
                        return null;
                    }
                }, AndroidExecutors.ui());
    }

    private void initFactories(Context context) {
        if (mFactory != null) {
            throw new IllegalStateException("initFactories already called");
        }
        mFactory = new UserMessageFactory();
        mHelper = new MotoristServerConnectionHelper(context);
        mUserMessageDecoder = new UserMessageDecoder();

        // Position messages are processed in NO_BT playback mode.
        mUserMessageProcessor = UserMessageProcessors.activeMessageMessageProcessor(
                context,
                DeviceSettings.PlayBackMode.NO_BT
        );
        mUserTileMessageProcessor = UserMessageProcessors.tileMessageProcessor(
                context
        );
    }

    private Task<TileSetCollection> handshake() {
        log.v("handshake if needed");
        // Returns null when a socket is already open, when the service is not running, or when
        // connecting fails with an I/O or encoding error; other exceptions fault the task.
        return taskWriteThread(new Callable<TileSetCollection>() {
            @Override
            public TileSetCollection call() throws IOException, DataEncodingException {

                if (mSocket == null && running.get()) {

                    OutputStream out = null;
                    InputStream in = null;
                    log.d("Creating ssl connection...");
                    try {
                        mSocket = mHelper.createSSLConnection();
                        // Zero disables the read timeout, so reads on this socket block until data
                        // arrives or the socket closes.
                        mSocket.setSoTimeout(0);
                        // The streams stay open: closing one closes the socket, which closeSocket
                        // alone does.
                        out = new BufferedOutputStream(mSocket.getOutputStream());
                        {
                            final DataEncoder e = new DataOutputStreamEncoder(out);
                            // The sign-on carries BuildConfig.APP_CLIENT_ID and is flushed before
                            // the reply is read just below.
                            mFactory.signOn(BuildConfig.APP_CLIENT_ID).writeTo(e);
                            out.flush();
                        }
                        log.i("Sign on message sent.", mFactory.signOn(BuildConfig.APP_CLIENT_ID));
                        in = new DataInputStream(mSocket.getInputStream());
                        {
                            final DataDecoder d = new DataInputStreamDecoder(in);
                            // The tile-set message is decoded and processed synchronously into the
                            // collection that start uses to pick the detector.
                            return onUserTileMessage(mUserMessageDecoder.getUserTileSetMessage(d));
                        }
                    } catch (InterruptedIOException e) {
                        // Caught before IOException, of which it is a subclass; the socket is left
                        // as it is and null is returned.
                        log.w("thread interrupted, we're likely closing soon");
                    } catch (IOException | DataEncodingException e) {
                        log.w("handshake error", e);
                        // closeSocket is queued at the front of the write queue, so from here it
                        // runs as soon as this task returns, ahead of any queued tile send.
                        closeSocket();
                    } catch (Exception e) {
                        log.e("unknown Exception", e);
                        // Rethrown so the task faults; start then skips its continuation, while
                        // onNewTile still runs its own.
                        throw e;
                    }
                }
                return null;
            }
        });
    }

    TileSetCollection onUserTileMessage(final UserTileMessage userTileMessage) {
        return mUserTileMessageProcessor.processMessage(userTileMessage);
    }

    private void onNewUserActiveMessage(final UserActiveMessage userActiveMessage) {
        // Processing is handed off asynchronously so the read thread can broadcast and queue its
        // next read straight away.
        mUserMessageProcessor.processMessageAsync(userActiveMessage);
        if (running.get()) {
            bi.putExtra("lat", userActiveMessage.getLatLng().getLat());
            bi.putExtra("lng", userActiveMessage.getLatLng().getLng());

            sendBroadcast(bi);

            log.i("Calling readActiveMessage");
            // Each received message posts the next read, so reading continues as a chain while the
            // service runs and a socket is open.
            readActiveMessage();
        }
    }

    private void readActiveMessage() {
        mReadHandler.post(new Runnable() {
            @Override
            public void run() {
                // The socket is checked at run time, since it may have been closed between posting
                // and running.
                if (mSocket != null && running.get()) {
                    InputStream in = null;
                    try {
                        log.i("waiting UserActiveMessage from server");
                        in = mSocket.getInputStream();
                        final DataDecoder d = new DataInputStreamDecoder(in);

                        // With no read timeout, this waits until the server sends a message or the
                        // socket is closed.
                        UserActiveMessage uam = mUserMessageDecoder.getUserActiveMessage(d);
                        log.i("got UserActiveMessage from server", uam);
                        onNewUserActiveMessage(uam);

                    } catch (InterruptedIOException e) {
                        log.w("thread interrupted, we're likely closing soon");
                    } catch (IOException | DataEncodingException e) {
                        log.d("readActiveMessage", e);
                        // A read or decode error closes the socket, and the next tile then
                        // reconnects through handshake.
                        closeSocket();
                    } catch (Exception e) {
                        log.e("unknown Exception", e);
                        throw e;
                    }
                }
            }
        });
    }

    @Override
    public void onNewTile(final int tileNumber) {
        log.i("new tile detected = " + tileNumber);

        // continueWith runs whether the handshake succeeded, returned null or faulted, and it runs
        // on the write thread so the send is ordered after the handshake.
        handshake().continueWith(new Continuation<TileSetCollection, Void>() {
            @Override
            public Void then(Task<TileSetCollection> task) throws Exception {
                // Example: tiles 7, 7, 8 send 7, skip the second 7 and send 8; after closeSocket
                // clears lastTileSent, an 8 would be sent again on the new connection.
                if (lastTileSent==null || lastTileSent!=tileNumber) {
                    log.i("sending tile to server " + tileNumber);
                    OutputStream out = null;
                    try {
                        out = new BufferedOutputStream(mSocket.getOutputStream());
                        {
                            final DataEncoder e = new DataOutputStreamEncoder(out);
                            mFactory.status(tileNumber).writeTo(e);
                            out.flush();
                        }
                        // A read is posted after each send, so a reply position message is awaited
                        // on the read thread.
                        readActiveMessage();
                        // Recorded only once sent, so a tile that could not be sent is sent again.
                        lastTileSent = tileNumber;
                    } catch (IOException | DataEncodingException | NullPointerException e) {
                        // A null socket (the handshake failed) lands here too.
                        log.e("new tile error", e);
                        closeSocket();
                    }
                } else {
                    log.i("not sending tile to server " + tileNumber);
                }
                return null;
            }
        }, AndroidExecutors.forHandler(mWriteHandler));
    }

    private void quit(final Handler handler) {
        // The looper thread is interrupted and then the looper is stopped; quitSafely still runs
        // messages already due, so a closeSocket queued at the front runs first.
        handler.getLooper().getThread().interrupt();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            handler.getLooper().quitSafely();
        } else {
            // Before KitKat, quit would drop pending messages, so it is posted to run after those
            // already queued.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handler.getLooper().quit();
                }
            });
        }
    }

    private void interrupt(Handler handler) {
        if (handler != null) {
            handler.getLooper().getThread().interrupt();
        }
    }

    /**
     * Runs on the write thread when one exists, ahead of anything queued there; without it, the
     * close runs at once on the caller.
     */
    private void closeSocket() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (mSocket != null) {
                    // The throwable only records in the log the stack of whoever closed the
                    // socket.
                    log.i("close socket",
                            new Throwable("place holder").fillInStackTrace());
                    try {
                        mSocket.close();
                    } catch (IOException | NullPointerException e) {
                        // nothing to do
                    }
                    mSocket = null;
                    // Resetting it makes the first tile on the next connection always go out.
                    lastTileSent = null;
                    interrupt(mReadHandler);
                    interrupt(mWriteHandler);
                }
            }
        };
        if (mWriteHandler != null) {
            mWriteHandler.postAtFrontOfQueue(r);
        } else {
            r.run();
        }
    }
    @Override
    public void onFailure() {
        log.f("onFailure");
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Each bind gets a new binder, and every one of them acts on this same service instance.
        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        log.v("on destroy");
        // Cleared first so queued handshakes, reads and detector setup see the service stopping.
        running.set(false);
        // closeSocket is queued ahead of quit, so the write thread closes the socket before its
        // looper stops.
        closeSocket();
        quit(mReadHandler);
        mReadHandler = null;
        mReadLooper = null;
        quit(mWriteHandler);
        mWriteHandler = null;
        mWriteLooper = null;

        tHandler.removeCallbacks(tUpdateTask);
        if (detector != null) {
            detector.stop();
            detector.setCallback(null);
        }
        super.onDestroy();

    }

    public class LocalBinder extends Binder {
        /**
         * Starting through the binder sets running and handshakes just as onStartCommand does.
         */
        public void start() {
            running.set(true);
            ServerConnectionService.this.start();
        }
        public void stop() {
            // Only leaves the foreground state and removes its notification; running, the socket
            // and the detector stay as they are.
            ServerConnectionService.this.stopForeground(true);
        }
    }
}
