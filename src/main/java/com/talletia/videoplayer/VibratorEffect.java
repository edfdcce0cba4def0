/*
 * Plays a short vibration from a byte pattern loaded from text files. initHapticMotor runs on
 * construction and again three seconds after reinit. It parses torchOnPath and torchOffPath into
 * static byte arrays, looking first in a fixed directory and then in the app assets. OnVibator
 * plays the torch-on pattern when that file exists and parsed to at least one byte, and otherwise
 * vibrates for a fixed 300 ms. The singleton, the vibrator and both pattern arrays are static, so
 * every instance shares them.
 */
package com.talletia.videoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class VibratorEffect {

    /**
     * Created lazily by getInstance with the first context passed; contexts given on later calls
     * are ignored.
     */
    static VibratorEffect mVibratorEffect = null;

    Context mContext;

    static Vibrator mVibrator;

    private static byte[] torchOnParams;

    private static byte[] torchOffParams;

    public static final String torchOnPath = "recButton.htxt";

    public static final String torchOffPath = "torchOff.htxt";

    public static final String SoundOnPath = null;

    public static final String SoundOffPath = null;

    /**
     * Pattern files are searched here before the assets, so a file in this directory takes
     * precedence over a bundled one with the same name.
     */
    private static final String hypticpath = "/sdcard2/hyptic/";

    /**
     * Message code shared by reinit and the handler to trigger a pattern reload.
     */
    private static final int REINIT = 10;

    public VibratorEffect(Context context) {
        mContext = context;
        initHapticMotor();
    }

    public static VibratorEffect getInstance(Context context) {
        if (mVibratorEffect == null) {
            mVibratorEffect = new VibratorEffect(context);
        }
        return mVibratorEffect;
    }

    private byte[] getByteArrayFromPatternFile(String patternFile) {
        // The reader is null when neither location has the file, and the parser then returns null.
        BufferedReader reader = getBufferedReaderFromPath(patternFile);
        return getByteArrayFromBufferReader(reader);
    }

    private BufferedReader getBufferedReaderFromPath(String path) {
        BufferedReader reader = null;
        String fullName = hypticpath + path;
        File targetfile = new File(fullName);
        if (targetfile.exists()) {
            try {
                reader = new BufferedReader(new FileReader(targetfile));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                reader = null;
            }
        }
        // Falls back to the assets when the directory copy is missing or cannot be opened; a null
        // path skips this step and returns null.
        if (reader == null && path != null) {
            try {
                InputStream in = mContext.getResources().getAssets().open(path);
                reader = new BufferedReader(new InputStreamReader(in));
            } catch (IOException e) {
                e.printStackTrace();
                reader = null;
            }
        }
        return reader;
    }

    private byte[] getByteArrayFromBufferReader(final BufferedReader reader) {
        if (reader == null) {
            return null;
        }
        byte[] retbuffer = null;
        int i = 0;
        // At most 1000 values are kept, and any beyond that are dropped without notice.
        final byte[] buffer = new byte[1000];
        int buffer_length = 0;
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Commas and spaces both separate values, so "10,20 30" yields three numbers;
                // empty pieces from repeated separators fail to parse and are skipped.
                final String[] numbers = line.replace(',', ' ').split(" ");
                for (final String number : numbers) {
                    try {
                        final int code = Integer.parseInt(number);

                        // Values from -127 to 255 fit in one byte; 200 is stored as the byte -56
                        // and read back as 200 when masked with 0xFF.
                        if (code >= -127 && code <= 255 && buffer_length < buffer.length) {
                            buffer[buffer_length++] = (byte) code;
                        }
                    } catch (final NumberFormatException e) {
                    }
                }
            }
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Input with no valid numbers returns null rather than an empty array.
        if (buffer_length > 0) {
            retbuffer = new byte[buffer_length];
            for (i = 0; i < buffer_length; i++) {
                retbuffer[i] = buffer[i];
            }
        }
        return retbuffer;
    }

    private boolean isHapticMotor() {
        String fullName = hypticpath + torchOnPath;
        File torchOnfile = new File(fullName);

        // Counts as a haptic motor when the torch-on file exists in either location; the asset
        // stream is opened only to test that it exists and is closed at once.
        if (torchOnfile.exists()) {
            Log.e("", "torch is empty");
            return true;
        } else {
            try {
                InputStream in = mContext.getAssets().open(torchOnPath);
                in.close();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    private void initHapticMotor() {
        int i = 0;
        byte[] ret1 = getByteArrayFromPatternFile(torchOnPath);
        byte[] ret2 = getByteArrayFromPatternFile(torchOffPath);

        // A missing or empty pattern leaves an empty array rather than null, so OnVibator can
        // safely read its length.
        int length = ret1 != null ? ret1.length : 0;
        Log.e("", "torchOnPath length =" + length);
        torchOnParams = new byte[length];
        for (i = 0; i < length; i++) {
            torchOnParams[i] = ret1[i];
        }

        length = ret2 != null ? ret2.length : 0;
        Log.e("", "torchOffPath length =" + length);
        torchOffParams = new byte[length];
        for (i = 0; i < length; i++) {
            torchOffParams[i] = ret2[i];
        }
    }

    public void OnVibator() {
        // The vibrator is fetched on each call and stored in the static field that playPattern
        // uses.
        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (mVibrator != null) {
            if (isHapticMotor() && torchOnParams.length > 0) {
                Log.e("", "playPattern");
                playPattern(torchOnPath);
            } else {
                Log.e("", "playPattern else");
                mVibrator.vibrate(300);
            }
        }
    }

    public void reinit() {
        // Pending messages are removed first, so repeated calls within three seconds cause only
        // one reload, timed from the last call.
        final Message messge = mHandler.obtainMessage(REINIT);
        mHandler.removeMessages(REINIT);
        mHandler.sendMessageDelayed(messge, 3000);
    }

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that creates
     * the object, and initHapticMotor reruns on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REINIT:
                    initHapticMotor();
                    break;
            }
        }
    };

    /**
     * vibrateEx is looked up by reflection. Where it is absent, the pattern plays as off/on timings
     * in ms through the plain Vibrator; if it throws, nothing plays.
     */
    private void playPattern(String path) {
        try {
            Method method = Vibrator.class.getMethod("vibrateEx", new Class[] {
                    byte[].class
            });
            method.invoke(mVibrator, new Object[] {
                    torchOnParams
            });
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            // Each stored byte is masked to 0 to 255, so the byte -56 becomes 200 ms; the -1 plays
            // the pattern once with no repeat. For example, bytes 0 and 50 wait 0 ms and then
            // vibrate for 50 ms.
            long[] timings = new long[torchOnParams.length];
            for (int i = 0; i < timings.length; i++) {
                timings[i] = torchOnParams[i] & 0xFF;
            }
            mVibrator.vibrate(timings, -1);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
